/*
 * Message direction with integer codes: 0 for sent and 1 for received.
 */
package com.lorsalin.takingtaxi.model;

public enum MsgDirectionEnum {

    Out(0), // sent
    In(1); // receive

    private int value = 0;

    private MsgDirectionEnum(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Searches the constants in order; any unknown code, such as 5, falls back to Out.
     */
    public static MsgDirectionEnum directionOfValue(int msgDirectionEnum) {
        for (MsgDirectionEnum direction : values()) {
            if (direction.getValue() == msgDirectionEnum) {
                return direction;
            }
        }
        return Out;
    }
}
