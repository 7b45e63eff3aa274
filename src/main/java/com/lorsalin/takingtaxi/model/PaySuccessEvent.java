/*
 * Event object carrying one public integer type, set by the constructor.
 */
package com.lorsalin.takingtaxi.model;

/**
 * 付款成功 event
 */
public class PaySuccessEvent {
    public int type;

    public PaySuccessEvent(int type) {
        this.type = type;
    }
}
