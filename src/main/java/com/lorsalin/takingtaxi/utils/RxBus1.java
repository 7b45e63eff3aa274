/*
 * One serialized processor carries every event. post hands an event to all current subscribers,
 * and toFlowable lets a subscriber receive only those events that are instances of the given
 * class, subclasses included.
 */
package com.lorsalin.takingtaxi.utils;

import io.reactivex.Flowable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

/**
 * Event bus keyed by the event's class (payment results).
 */
public class RxBus1 {
    private static final RxBus1 INSTANCE = new RxBus1();
    private final FlowableProcessor<Object> bus = PublishProcessor.create().toSerialized();

    public static RxBus1 get() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Flowable<T> toFlowable(Class<T> eventType) {
        // Events posted before the subscription are not replayed.
        return bus.ofType(eventType);
    }
}
