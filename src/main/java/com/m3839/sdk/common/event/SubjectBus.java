/*
 * Process-wide event bus keyed by event name, each name mapped to its own Observable created on
 * first use by either observe or post. post notifies the observers synchronously on the caller's
 * thread.
 */
package com.m3839.sdk.common.event;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 按事件名分发的观察者总线
 */
public class SubjectBus {
    public static final SubjectBus INSTANCE = new SubjectBus();
    public final Map<String, Subject> subjects = new HashMap<>();

    public static SubjectBus get() {
        return INSTANCE;
    }

    public void observe(String event, Observer observer) {
        subject(event).addObserver(observer);
    }

    public void post(String event, Object value) {
        subject(event).post(value);
    }

    /**
     * Synchronized so two threads asking for a new name at once get the same Subject instead of
     * each creating one.
     */
    public synchronized Subject subject(String event) {
        Subject subject = subjects.get(event);
        if (subject == null) {
            subject = new Subject();
            subjects.put(event, subject);
        }
        return subject;
    }

    public static class Subject extends Observable {
        public void post(Object value) {
            // Observable only notifies after setChanged, so every post reaches observers, even
            // when the value equals the previous one.
            setChanged();
            notifyObservers(value);
        }
    }
}
