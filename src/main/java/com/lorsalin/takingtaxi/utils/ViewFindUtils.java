package com.lorsalin.takingtaxi.utils;

import android.view.View;

/**
 * findViewById with the caller's view type.
 */
public class ViewFindUtils {
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
