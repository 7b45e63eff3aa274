package com.lorsalin.takingtaxi.websocket;

/**
 * A two-argument action.
 *
 * @param <T1>
 * the first argument type
 * @param <T2>
 * the second argument type
 */
public interface Action2<T1, T2> {
    /**
     * Call the action with the two parameters.
     * @param t1 the first parameter
     * @param t2 the second parameter
     */
    void call(T1 t1, T2 t2);
}
