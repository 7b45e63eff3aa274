/*
 * Keeps the logged-in user in one shared instance. The user is cached in memory and persisted as
 * JSON in shared preferences under one key, so it survives restarts and getUserInfo reloads it
 * lazily.
 */
package com.lorsalin.takingtaxi.model;

import com.google.gson.Gson;
import com.lorsalin.takingtaxi.MyApplication;
import com.lorsalin.takingtaxi.utils.SharedPreferencesUtils;
import com.lorsalin.takingtaxi.vo.User;

/**
 * 身份验证管理
 */
public class AuthManager {

    public static final AuthManager instance = new AuthManager();

    private User userInfo;

    private static String KEY_USER_INFO = "key_user_info";

    private Gson gson = new Gson();

    /**
     * 保存用户信息
     */
    public void saveUserInfo(User userInfo) {
        this.userInfo = userInfo;
        SharedPreferencesUtils.setParam(MyApplication.Companion.getInstance(), KEY_USER_INFO, gson.toJson(userInfo));
    }

    public void clearUserInfo() {
        this.userInfo = null;
        SharedPreferencesUtils.clear(MyApplication.Companion.getInstance(), KEY_USER_INFO);
    }

    /**
     * Writes the JSON to preferences as given, without parsing it or changing the cached user.
     */
    public void saveUserInfo(String jsonUserInfo) {
        SharedPreferencesUtils.setParam(MyApplication.Companion.getInstance(), KEY_USER_INFO, jsonUserInfo);
    }

    /**
     * 获取用户信息
     */
    public User getUserInfo() {
        if (userInfo == null) {
            String temp = (String) SharedPreferencesUtils.getParam(MyApplication.Companion.getInstance(), KEY_USER_INFO, "");
            if (temp != null)
                try {
                    // A parse failure is swallowed and leaves userInfo null, so the next call
                    // reads preferences again.
                    userInfo = gson.fromJson(temp, User.class);
                } catch (Exception localException) {
                }
        }
        return userInfo;
    }
}
