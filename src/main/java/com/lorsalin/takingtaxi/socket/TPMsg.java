package com.lorsalin.takingtaxi.socket;

/**
 * A socket message and the codes that screens name: bus tags (the reply codes) and bill types.
 */
public class TPMsg {
    /** Reply to checking the pay password. */
    public static final int APP_USER_CONFIRM_PAY_PWD = 1021;
    /** Reply to paying a fare or another user. */
    public static final int APP_TOUR_PAY = 1212;

    /** Bill types of a fare payment. */
    public static final int TYPE_PAY_CAPTAIN = 3;
    public static final int TYPE_PAY_DRIVER = 4;
    public static final int TYPE_TOUR_PAY = 5;
}
