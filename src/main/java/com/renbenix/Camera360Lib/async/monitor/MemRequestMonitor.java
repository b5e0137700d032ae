/*
 * Keeps per-request timing records in memory, together with a running average of task duration for
 * each executor. A request is registered with createRequestInfo, then given its executor with
 * setExecutorName and its times with setStartTime and setEndTime. The end time updates that
 * executor's average, which getAverRunningTime returns. Calls with unknown ids are ignored.
 */
package com.renbenix.Camera360Lib.async.monitor;

import com.renbenix.Camera360Lib.async.AsyncEngine;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("SimplifiableIfStatement")
public class MemRequestMonitor implements RequestMonitor {
    private static final String TAG = MemRequestMonitor.class.getSimpleName();

    private final Map<String, RequestInfo> requestMap = Collections.synchronizedMap(new HashMap<String, RequestInfo>());

    /**
     * Seeded in the constructor with 0 for every engine executor name, so those names read 0 until
     * a request on them ends.
     */
    private final Map<String, Long> averRunningTimeMap = Collections.synchronizedMap(new HashMap<String, Long>());

    public MemRequestMonitor() {
        for (AsyncEngine.executorName name : AsyncEngine.executorName.values()) {
            averRunningTimeMap.put(name.name(), 0L);
        }

    }

    @Override
    public boolean createRequestInfo(String requestId, Object tag) {
        // A repeated id replaces the earlier record, losing its times and executor name.
        RequestInfo ri = new RequestInfo();
        ri.id = requestId;
        ri.tag = tag;

        if (requestMap.get(requestId) != null) {
            requestMap.put(requestId, ri);
        } else {
            requestMap.put(requestId, ri);
        }

        return true;
    }

    @Override
    public void setStartTime(String requestId, long time) {
        RequestInfo ri = requestMap.get(requestId);
        if (ri != null) {
            ri.startTime = time;
        }
    }

    @Override
    public void setEndTime(String requestId, long time) {
        RequestInfo ri = requestMap.get(requestId);
        if (ri != null) {
            ri.endTime = time;
            // setExecutorName must have run for this request, because the average is both read and
            // stored under ri.executorName.
            ri.duration = ri.endTime - ri.startTime;

            //为了更快速的计算平均时间，大致统计平均时间
            long averTimeHis = getAverRunningTime(ri.executorName);
            long completedTaskCount = AsyncEngine.getInstance().getExecutorInfo(ri.executorName).completedTaskCount;
            long averRunningTime = calculateAverRunningTime(averTimeHis, completedTaskCount, ri.duration);
            averRunningTimeMap.put(ri.executorName, averRunningTime);
        }
    }

    /**
     * Incremental mean: a history average of 100 over 3 completed tasks and a new run of 200 gives
     * 3/4*100 + 1/4*200 = 125. Any fraction is truncated toward zero when converted to long.
     */
    protected long calculateAverRunningTime(long averTimeHis, long completedCountHis, long currentRunningTime) {
        //averServiceTime= completedCountHis/(1+completedCountHis)*averTimeHis + 1/(1+completedCountHis)*currentRunningTime
        double averRunningTime = ((completedCountHis * 1.0 / (1 + completedCountHis)) * averTimeHis)
                + (1.0 / (1 + completedCountHis) * currentRunningTime);
        GLogger.d(TAG, "Calculate average running time: averTimeHis=" + averTimeHis + ", completedCountHis=" +
                completedCountHis + ", currentRunningTime=" + currentRunningTime + ", result=" + averRunningTime);
        return Double.valueOf(averRunningTime).longValue();
    }

    @Override
    public long getAverRunningTime(String executorName) {
        // Names that were never seeded or updated read as 0.
        Long t = averRunningTimeMap.get(executorName);
        if (t == null) {
            t = 0L;
        }
        return t;
    }

    @Override
    public void setExecutorName(String requestId, String executorName) {
        RequestInfo ri = requestMap.get(requestId);
        if (ri != null) {
            ri.executorName = executorName;
        }
    }

    @Override
    public RequestInfo getRequestInfo(String id) {
        return requestMap.get(id);
    }
}
