/*
 * Singleton that hands out task priorities around a fixed middle of 20. Each getPriotyHight call
 * returns the current value and then decrements it (19, 18, ...), each getPriorityLow call returns
 * and then increments (21, 22, ...), and clearPrioty restarts both sequences.
 */
package us.renbenix.mix.toolkit.service;

public class Priority {

    private static Priority mInstance = new Priority();

    private Priority() {
    }

    public static Priority getInstance() {
        return mInstance;
    }

    int priority_low = 21;

    int priority_hight = 19;

    final int priority_mid = 20;

    public int getPriotyHight() {
        return priority_hight--;
    }

    public void clearPrioty() {
        priority_hight = 19;
        priority_low = 21;
    }

    /**
     * 获取低优先级任务优先级
     */
    public int getPriorityLow() {
        return priority_low++;
    }

    /**
     * 获取中间级任务的优先级
     */
    public int getPriorityMid() {
        return priority_mid;
    }

    /**
     * Values below 20 count as immediate: 19 is immediate, while 20 and 21 are not.
     */
    public boolean isImdiate(int priority) {
        return priority < priority_mid;
    }
}
