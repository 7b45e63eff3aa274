/*
 * Member roles, each bound to a fixed integer code from 0 to 3 that getValue returns.
 */
package com.lorsalin.takingtaxi.model;

public enum MemberRole {
    /**
     * captain
     */
    Captain(0),
    /**
     * member
     */
    Member(1),
    /**
     * empty
     */
    Empty(2),
    /**
     * close
     */
    Close(3);

    private int value = 0;

    MemberRole(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
