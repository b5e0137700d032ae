/*
 * Maps an asynchronous request to one of the engine's named thread pools using the request's own
 * metadata, for subclasses that implement getExecutor. Priority is checked before type, so the
 * type only matters when the priority is not IMMEDIATE.
 */
package com.renbenix.Camera360Lib.async.mapper;

import com.renbenix.Camera360Lib.async.AsyncEngine;
import com.renbenix.Camera360Lib.async.AsyncRequest;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 基类
 */
public abstract class BaseRequestMapper implements RequestMapper {
    public ThreadPoolExecutor getExecutorByRequestMeta(AsyncRequest asyncRequest){
        AsyncEngine.executorName targetExecutorName;
        if (asyncRequest.getPriority().equals(AsyncRequest.Priority.IMMEDIATE)) {
            targetExecutorName = AsyncEngine.executorName.EXECUTOR_FOR_IMMEDIATE_REQUEST;
        } else {
            AsyncRequest.Type type = asyncRequest.getType();
            if (type.equals(AsyncRequest.Type.SHORT)) {
                targetExecutorName = AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST;
            } else if (type.equals(AsyncRequest.Type.LONG)) {
                targetExecutorName = AsyncEngine.executorName.EXECUTOR_FOR_LONG_REQUEST;
            } else {
                // Any type other than SHORT or LONG, such as UNKNOWN, falls back to the
                // short-request pool.
                targetExecutorName = AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST;
            }
        }
        return AsyncEngine.getInstance().getExecutor(targetExecutorName.name());
    }
}
