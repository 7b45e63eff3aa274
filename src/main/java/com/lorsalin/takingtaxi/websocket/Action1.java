package com.lorsalin.takingtaxi.websocket;

/**
 * A one-argument action.
 *
 * @param <T> the argument type
 */
public interface Action1<T> {
    /**
     * Runs the action on the given argument; nothing is returned.
     */
    void call(T t);
}
