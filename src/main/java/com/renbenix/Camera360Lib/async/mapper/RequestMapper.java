/*
 * Strategy that picks the executor an asynchronous request should run on.
 */
package com.renbenix.Camera360Lib.async.mapper;

import com.renbenix.Camera360Lib.async.AsyncRequest;

import java.util.concurrent.Executor;

/**
 * 任务调度策略
 */
public interface RequestMapper {
    Executor getExecutor(AsyncRequest asyncRequest);
}
