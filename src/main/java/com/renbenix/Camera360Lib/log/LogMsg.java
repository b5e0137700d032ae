package com.renbenix.Camera360Lib.log;

import android.util.Log;

/**
 * One log entry for LogWriter: time, level label, tag and text (a Throwable becomes its stack
 * trace).
 */
public class LogMsg {
    public final long time = System.currentTimeMillis();
    public final String tag;
    public final String level;
    public final String message;

    public LogMsg(String tag, String level, String message) {
        this.tag = tag;
        this.level = level;
        this.message = message;
    }

    public LogMsg(String tag, String level, Throwable error) {
        this(tag, level, Log.getStackTraceString(error));
    }

    @Override
    public String toString() {
        return time + " " + level + " " + tag + ": " + message;
    }
}
