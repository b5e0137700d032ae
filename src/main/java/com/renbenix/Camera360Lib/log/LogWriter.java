package com.renbenix.Camera360Lib.log;

import java.util.ArrayDeque;

/**
 * Keeps the latest GLogger.LOG_QUEUE_CAPACITY entries in memory; when full, the oldest is
 * dropped.
 */
public final class LogWriter {
    private static final ArrayDeque<LogMsg> sQueue = new ArrayDeque<LogMsg>(GLogger.LOG_QUEUE_CAPACITY);

    private LogWriter() {
    }

    public static void offerLog(LogMsg msg) {
        synchronized (sQueue) {
            if (sQueue.size() >= GLogger.LOG_QUEUE_CAPACITY) {
                sQueue.poll();
            }
            sQueue.offer(msg);
        }
    }
}
