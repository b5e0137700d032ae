/*
 * Holds the settings that AsyncEngine reads once during init: three thread pools, a request
 * mapper, a request monitor and a waiting-count threshold. A Builder collects optional values, and
 * build fills every unset one with a default before the private constructor copies the builder's
 * fields into final fields. The fields are package-private, so AsyncEngine in the same package
 * reads them directly.
 */
package com.renbenix.Camera360Lib.async;

import android.content.Context;

import com.renbenix.Camera360Lib.async.mapper.DefaultRequestMapper;
import com.renbenix.Camera360Lib.async.mapper.RequestMapper;
import com.renbenix.Camera360Lib.async.monitor.MemRequestMonitor;
import com.renbenix.Camera360Lib.async.monitor.RequestMonitor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncConfiguration {
    private final static String TAG = AsyncConfiguration.class.getSimpleName();

    final ThreadPoolExecutor executorForShortRequest;
    final ThreadPoolExecutor executorForLongRequest;
    final ThreadPoolExecutor executorForImmediateRequest;
    final RequestMapper requestMapper;
    final RequestMonitor requestMonitor;
    /**
     * The Builder has no setter for this value, so every configuration built here carries the
     * builder's default of 4.
     */
    final int waitingCountTimesThreshold;

    private AsyncConfiguration(Builder builder) {
        this.executorForShortRequest = builder.executorForShortRequest;
        this.executorForLongRequest = builder.executorForLongRequest;
        this.executorForImmediateRequest = builder.executorForImmediateRequest;
        this.requestMapper = builder.requestMapper;
        this.requestMonitor = builder.requestMonitor;
        this.waitingCountTimesThreshold = builder.waitingCountTimesThreshold;
    }

    /**
     * Both factory methods set nothing on the builder, so every pool, the mapper and the monitor
     * come from initEmptyFieldsWithDefaultValues.
     */
    public static AsyncConfiguration createDefault(Context context) {
        return new Builder(context).build();
    }

    public static AsyncConfiguration createDefault() {
        return new Builder().build();
    }


    public static class Builder {

        private Context context;
        private ThreadPoolExecutor executorForShortRequest = null;
        private ThreadPoolExecutor executorForLongRequest = null;
        private ThreadPoolExecutor executorForImmediateRequest = null;
        private RequestMapper requestMapper = null;
        private RequestMonitor requestMonitor = null;
        private int waitingCountTimesThreshold = 4;


        public Builder() {
        }

        public Builder(Context context) {
            // Only the application context is kept, so the builder does not hold on to an
            // Activity; a null context throws NullPointerException here.
            this.context = context.getApplicationContext();
        }

        public Builder executorForShortRequest(ThreadPoolExecutor executor) {
            executorForShortRequest = executor;
            return this;
        }

        public Builder executorForLongRequest(ThreadPoolExecutor executor) {
            executorForLongRequest = executor;
            return this;
        }

        /**
         * Despite the method name, this sets the pool that AsyncEngine registers as
         * EXECUTOR_FOR_IMMEDIATE_REQUEST.
         */
        public Builder executorForImportantRequest(ThreadPoolExecutor executor) {
            executorForImmediateRequest = executor;
            return this;
        }

        public Builder requestMapper(RequestMapper requestMapper) {
            this.requestMapper = requestMapper;
            return this;
        }

        public Builder requestMonitor(RequestMonitor requestMonitor) {
            this.requestMonitor = requestMonitor;
            return this;
        }

        /**
         * build the AsyncConfiguration
         *
         * @return the AsyncConfiguration
         */
        public AsyncConfiguration build() {
            // Defaults must be filled in first, because the constructor copies the builder's
            // fields as they are and would otherwise copy nulls.
            initEmptyFieldsWithDefaultValues();
            return new AsyncConfiguration(this);

        }

        /**
         * complete the empty options with default value
         */
        private void initEmptyFieldsWithDefaultValues() {
            if (executorForShortRequest == null) {
                // With core and max size both 1 and an unbounded LinkedBlockingQueue, this pool
                // runs one task at a time in submission order and never rejects a task for lack of
                // room. Each of the three defaults is a separate pool, so short, long and
                // immediate requests can still run at the same time, one of each.
                executorForShortRequest = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }
            if (executorForLongRequest == null) {
                executorForLongRequest = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }
            if (executorForImmediateRequest == null) {
                executorForImmediateRequest = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());
            }
            // A mapper or monitor is created only when none was supplied; a supplied instance is
            // used as it is.
            if (requestMapper == null) {
                requestMapper = new DefaultRequestMapper();
            }
            if (requestMonitor == null) {
                requestMonitor = new MemRequestMonitor();
            }
        }
    }
}
