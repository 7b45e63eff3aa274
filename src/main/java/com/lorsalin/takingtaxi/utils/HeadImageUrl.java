package com.lorsalin.takingtaxi.utils;

/**
 * Where the backend serves a user's avatar.
 */
public class HeadImageUrl {
    public static String getUrl(int userId) {
        return "http://" + Constants.INSTANCE.getHOST() + "/user/" + userId + ".png";
    }

    public static String getSmallUrl(int userId) {
        return getUrl(userId);
    }
}
