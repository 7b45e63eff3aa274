/*
 * Keeps a process-wide record of the one SwipeLayout whose menu is open, so only one row can be
 * swiped open at a time. isCouldSwipe allows a swipe when nothing is recorded or the caller is the
 * recorded layout, and closeOpenInstance closes that menu and clears the record.
 */
package com.lorsalin.takingtaxi.utils;

import com.lorsalin.takingtaxi.view.SwipeLayout;

public class SwipeLayoutManager {

    private SwipeLayout openInstance;

    private SwipeLayoutManager(){}

    public static SwipeLayoutManager getInstance(){
        return LazyHolder.INSTANCE;
    }

    public void setOpenInstance(SwipeLayout openInstance){
        this.openInstance = openInstance;
    }

    public boolean isCouldSwipe(SwipeLayout currentInstance){
        if(isOpenInstance(currentInstance)){
            return true;
        }else if(openInstance!=null){
            return false;
        }else{
            return true;
        }
    }

    public boolean isOpenInstance(SwipeLayout currentInstance){
        return currentInstance == openInstance;
    }

    public void closeOpenInstance(){
        if(openInstance != null){
            openInstance.closeDeleteMenu();
            openInstance = null;
        }
    }

    /**
     * The JVM creates INSTANCE the first time LazyHolder is touched, which is the first
     * getInstance call.
     */
    private static class LazyHolder {
        private static final SwipeLayoutManager INSTANCE = new SwipeLayoutManager();
    }

}
