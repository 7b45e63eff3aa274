package com.lorsalin.takingtaxi;

import android.app.Application;

import com.lorsalin.takingtaxi.greendao.DaoMaster;
import com.lorsalin.takingtaxi.greendao.DaoSession;

/**
 * The application: keeps the instance, the greenDAO session of the local message store and the
 * login flag. Its statics are also reachable as MyApplication.Companion, as its callers use them.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public static DaoSession daoSession;
    public static final Companion Companion = new Companion();

    private boolean login;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "message.db").getWritableDb()).newSession();
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public static final class Companion {
        public MyApplication getInstance() {
            return instance;
        }

        public DaoSession getDaoSession() {
            return daoSession;
        }
    }
}
