/*
 * Picks a pool for each request by weighing how busy the short and long pools are, using the
 * engine's executor statistics. A request of known type starts from its type's pool but moves to
 * the other pool when its own queue is much longer. A request of UNKNOWN type goes to whichever
 * pool has the lower estimated waiting time.
 */
package com.renbenix.Camera360Lib.async.mapper;

import com.renbenix.Camera360Lib.async.AsyncEngine;
import com.renbenix.Camera360Lib.async.AsyncRequest;
import com.renbenix.Camera360Lib.async.monitor.RequestMonitor;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.concurrent.Executor;

/**
 * 任务规划算法
 */
public class ShortestWaitingTimeRequestMapper extends BaseRequestMapper {
    private static final String TAG = ShortestWaitingTimeRequestMapper.class.getSimpleName();

    @Override
    public Executor getExecutor(AsyncRequest asyncRequest) {
        RequestMonitor.ExecutorInfo eiShort = AsyncEngine.getInstance().getExecutorInfo(AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST.name());
        RequestMonitor.ExecutorInfo eiLong = AsyncEngine.getInstance().getExecutorInfo(AsyncEngine.executorName.EXECUTOR_FOR_LONG_REQUEST.name());
        // Without statistics for both pools no comparison is possible, so the short pool is used.
        if (eiShort == null || eiLong == null) {
            return AsyncEngine.getInstance().getExecutor(AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST.name());
        }
        if (!asyncRequest.getType().equals(AsyncRequest.Type.UNKNOWN)) {
            return getExecutorByTypeInfo(asyncRequest, eiShort, eiLong);
        } else {
            return getExecutorBySWTRule(eiShort, eiLong);
        }
    }

    /**
     * The ratio uses integer division. With a threshold of 3, 7 short and 2 long waiting gives 7/2
     * = 3, so the short queue counts as too long, while 5 and 2 gives 2 and does not. A non-empty
     * short queue beside an empty long one always counts as too long.
     */
    private boolean isShortWaitingQueueTooLong(int shortWaitingCount, int longWaitingCount) {
        int waitingCountTimesThreadhold = AsyncEngine.getInstance().getWaitingCountTimesThreadhold();
        return (shortWaitingCount != 0 && longWaitingCount == 0)
                || (longWaitingCount != 0 && shortWaitingCount / longWaitingCount >= waitingCountTimesThreadhold);
    }

    private boolean isLongWaitingQueueTooLong(int shortWaitingCount, int longWaitingCount) {
        int waitingCountTimesThreadhold = AsyncEngine.getInstance().getWaitingCountTimesThreadhold();
        return (longWaitingCount != 0 && shortWaitingCount == 0)
                || (shortWaitingCount != 0 && longWaitingCount / shortWaitingCount >= waitingCountTimesThreadhold);
    }

    protected Executor getExecutorByTypeInfo(AsyncRequest asyncRequest, RequestMonitor.ExecutorInfo eiShort, RequestMonitor.ExecutorInfo eiLong) {
        // The overflow checks run before priority is looked at, so even an IMMEDIATE request can
        // be moved to the other pool. Otherwise the base class mapping decides.
        if (asyncRequest.getType().equals(AsyncRequest.Type.SHORT) && isShortWaitingQueueTooLong(eiShort.waitingCount, eiLong.waitingCount)) {
            return AsyncEngine.getInstance().getExecutor(AsyncEngine.executorName.EXECUTOR_FOR_LONG_REQUEST.name());
        } else if (asyncRequest.getType().equals(AsyncRequest.Type.LONG) && isLongWaitingQueueTooLong(eiShort.waitingCount, eiLong.waitingCount)) {
            return AsyncEngine.getInstance().getExecutor(AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST.name());
        } else {
            return getExecutorByRequestMeta(asyncRequest);
        }
    }

    /**
     * Waiting time is estimated as queued tasks per core thread, scaled by the pool's average
     * running time. If either average is zero, both pools use the unscaled ratio so the two values
     * stay comparable. Example: 4 waiting over 2 cores at average 100 gives 200, against 3 over 1
     * core at average 50 giving 150, so the long pool wins. Ties go to the short pool.
     */
    protected Executor getExecutorBySWTRule(RequestMonitor.ExecutorInfo eiShort, RequestMonitor.ExecutorInfo eiLong) {
        double wtShort, wtLong;
        if (eiShort.averRunningTime == 0 || eiLong.averRunningTime == 0) {
            wtShort = eiShort.waitingCount * 1.0 / eiShort.corePoolSize;
            wtLong = eiLong.waitingCount * 1.0 / eiLong.corePoolSize;
        } else {
            wtShort = eiShort.waitingCount * 1.0 / eiShort.corePoolSize * eiShort.averRunningTime;
            wtLong = eiLong.waitingCount * 1.0 / eiLong.corePoolSize * eiLong.averRunningTime;
        }
        AsyncEngine.executorName targetExecutorName = wtShort <= wtLong ? AsyncEngine.executorName.EXECUTOR_FOR_SHORT_REQUEST :
                AsyncEngine.executorName.EXECUTOR_FOR_LONG_REQUEST;
        GLogger.d(TAG, "wtShort=" + wtShort + ", wtLong=" + wtLong + ", eiShort=" + eiShort.toString() + ", eiLong=" + eiLong.toString());
        return AsyncEngine.getInstance().getExecutor(targetExecutorName.name());
    }
}
