package com.renbenix.Camera360Lib.async.monitor;

/**
 * Records the life of each AsyncRequest (which pool ran it, start and end) and the average
 * running time per pool.
 */
public interface RequestMonitor {

    /**
     * Creates (or replaces) the info of a request.
     */
    boolean createRequestInfo(String requestId, Object tag);

    void setStartTime(String requestId, long time);

    void setEndTime(String requestId, long time);

    long getAverRunningTime(String executorName);

    void setExecutorName(String requestId, String executorName);

    RequestInfo getRequestInfo(String id);

    /**
     * Snapshot of one thread pool's load, filled by AsyncEngine.getExecutorInfo.
     */
    class ExecutorInfo {
        public int corePoolSize;
        public int activeCount;
        public int waitingCount;
        public long taskCount;
        public long completedTaskCount;
        public long averRunningTime;

        @Override
        public String toString() {
            return "ExecutorInfo{corePoolSize=" + corePoolSize + ", activeCount=" + activeCount
                    + ", waitingCount=" + waitingCount + ", taskCount=" + taskCount
                    + ", completedTaskCount=" + completedTaskCount + ", averRunningTime=" + averRunningTime + "}";
        }
    }
}
