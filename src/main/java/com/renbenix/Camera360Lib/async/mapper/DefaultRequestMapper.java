/*
 * Sends every request to the engine's short-request pool, ignoring its priority, its type and the
 * metadata mapping in the base class.
 */
package com.renbenix.Camera360Lib.async.mapper;

import com.renbenix.Camera360Lib.async.AsyncEngine;
import com.renbenix.Camera360Lib.async.AsyncRequest;

import java.util.concurrent.Executor;

/**
 * 默认策略
 */
public class DefaultRequestMapper extends BaseRequestMapper {
    @Override
    public Executor getExecutor(AsyncRequest asyncRequest ) {
        return AsyncEngine.getInstance()
                .getExecutor(AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST.name());
    }

}
