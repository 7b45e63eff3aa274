/*
 * A process-wide bus that maps each tag to a list of subjects. register creates a serialized
 * PublishSubject, adds it to the tag's list and returns it, and post pushes the content to every
 * subject currently in that list. Subscribers get only what is posted after they subscribe. A post
 * under a tag with no list does nothing. unRegister must get the same tag and the very observable
 * that register returned, or the subject stays in the list and keeps receiving posts.
 */
package com.lorsalin.takingtaxi.utils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus keyed by tag (the socket reply codes): every subject registered under a tag gets
 * what is posted under it.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final ConcurrentHashMap<Object, List<Subject<Object>>> subjects = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Object tag) {
        // toSerialized makes onNext calls from several threads reach subscribers one at a time.
        Subject<Object> subject = PublishSubject.create().toSerialized();
        List<Subject<Object>> list = subjects.get(tag);
        if (list == null) {
            // putIfAbsent followed by get lets two first registrations under one tag end up
            // sharing one list.
            subjects.putIfAbsent(tag, new CopyOnWriteArrayList<Subject<Object>>());
            list = subjects.get(tag);
        }
        list.add(subject);
        // Unchecked cast: T must match what is posted under this tag, or the subscriber fails when
        // it receives an item.
        return (Observable<T>) subject;
    }

    public void unRegister(Object tag, Observable<?> observable) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null && observable != null) {
            // An emptied list stays in the map under its tag.
            list.remove(observable);
        }
    }

    public void post(Object tag, Object content) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null) {
            // A CopyOnWriteArrayList iterates over a snapshot, so a register or unRegister during
            // a post does not disturb the loop.
            for (Subject<Object> subject : list) {
                // One subscriber's failure must not keep the post from the others.
                try {
                    subject.onNext(content);
                } catch (RuntimeException e) {
                    Logger.INSTANCE.e("RxBus", "subscriber of " + tag + " failed: " + e);
                }
            }
        }
    }
}
