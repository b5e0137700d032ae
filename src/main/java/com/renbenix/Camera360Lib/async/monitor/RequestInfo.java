package com.renbenix.Camera360Lib.async.monitor;

/**
 * What the monitor knows of one request: id, caller's tag, pool name and times in ms.
 */
public class RequestInfo {
    public String id;
    public Object tag;
    public String executorName;
    public long startTime;
    public long endTime;
    public long duration;

    @Override
    public String toString() {
        return "RequestInfo{id=" + id + ", tag=" + tag + ", executorName=" + executorName
                + ", startTime=" + startTime + ", endTime=" + endTime + ", duration=" + duration + "}";
    }
}
