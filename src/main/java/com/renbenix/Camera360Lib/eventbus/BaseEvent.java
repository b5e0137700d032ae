/*
 * Base for events: each instance gets an id from a counter shared by all events, and can carry an
 * optional tag for the activity that sent it.
 */
package com.renbenix.Camera360Lib.eventbus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 所有事件的基类
 */
public class BaseEvent {

    /**
     * incrementAndGet gives each new event the next value across threads, starting at 1.
     */
    private static AtomicInteger mCurrentId = new AtomicInteger(0);

    // ID
    private int _id = nextId();

    private String mFromActivityTag;

    private static int nextId() {
        return mCurrentId.incrementAndGet();
    }

    public int getId() {
        return _id;
    }


    public void setFromTag(String fromActivityTag) {
        this.mFromActivityTag = fromActivityTag;
    }

    public String getFromTag() {
        return mFromActivityTag;
    }

}
