package com.lorsalin.takingtaxi.model;

/**
 * The kind of a chat message.
 */
public enum MsgTypeEnum {
    text,
    image,
    audio,
    invite,
    friend
}
