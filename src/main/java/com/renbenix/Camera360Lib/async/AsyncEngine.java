/*
 * Routes AsyncRequests to three named thread pools through one process-wide instance. init copies
 * a configuration exactly once and registers its pools in executorMap under the enum constant
 * names. submit hands each request to a cached distributor pool, whose thread asks the
 * RequestMapper for an executor and starts the request there. The monitor and getExecutorInfo
 * report per-pool statistics. init must run before submit, and destroy shuts the pools down and
 * clears the configuration so that init will accept a new one.
 */
package com.renbenix.Camera360Lib.async;

import com.renbenix.Camera360Lib.async.mapper.RequestMapper;
import com.renbenix.Camera360Lib.async.monitor.MemRequestMonitor;
import com.renbenix.Camera360Lib.async.monitor.RequestMonitor;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncEngine {
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "AsyncEngine configuration can not be initialized with null";
    private static final String ERROR_NOT_INIT = "AsyncEngine must be init with configuration before using";
    private static final String WARNING_RE_INIT_CONFIG = "Try to initialize AsyncEngine which had already been initialized before. " + "To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.";
    static final String LOG_INIT_CONFIG = "Initialize AsyncEngine with configuration";
    static final String LOG_DESTROY = "Destroy AsyncEngine";

    private static final String TAG = AsyncEngine.class.getSimpleName();

    /**
     * volatile is what makes the double-checked locking in getInstance correct: a thread that
     * reads a non-null reference also sees a fully constructed object.
     */
    private static volatile AsyncEngine instance;

    private Executor taskDistributor;
    private AsyncConfiguration configuration;
    private ThreadPoolExecutor executorForShortRequest;
    private ThreadPoolExecutor executorForLongRequest;
    private ThreadPoolExecutor executorForImmediateRequest;
    /**
     * Keys are enum constant names, for example "EXECUTOR_FOR_SHORT_REQUEST", and AsyncRequest
     * records these same strings with the monitor.
     */
    private final Map<String, ThreadPoolExecutor> executorMap = new HashMap<String, ThreadPoolExecutor>();
    private RequestMapper requestMapper;
    private RequestMonitor requestMonitor;
    private int waitingCountTimesThreadhold;

    public enum executorName {
        EXECUTOR_FOR_SHORT_REQUEST,
        EXECUTOR_FOR_LONG_REQUEST,
        EXECUTOR_FOR_IMMEDIATE_REQUEST,
    }

    /**
     * get the singleton instance of AsyncEngine
     *
     * @return the singleton instance of AsyncEngine
     */
    public static AsyncEngine getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check, made
        // inside the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (AsyncEngine.class) {
                if (instance == null) {
                    instance = new AsyncEngine();
                }
            }
        }
        return instance;
    }

    protected AsyncEngine() {
    }

    /**
     * Initializes AsyncEngine instance with configuration.
     * 初始化与配置的异步请求引擎实例
     * </br>
     * If configurations values were not set explicitly, property and int type
     * will have default value(0),object type will have default value(null).So we should complete the
     * empty options with default value
     * </p>
     * 其中，如果配置的值没有显式设置，属性和int类型的值为默认值(0)， 所有的对象类型的成员变量值为null。我们的AsyncConfiguration采用了builder构造器模式，可以选择的设置
     * 配置的属性值，而如果没有设置，我们进行了默认值的填充
     *
     * @param configuration AsyncEngine configuration.
     * @throws IllegalArgumentException if <b>configuration</b> parameter is null
     */
    public synchronized void init(AsyncConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // A second call while a configuration is set only logs a warning, and the first
        // configuration stays in effect.
        if (this.configuration == null) {
            GLogger.d(TAG, LOG_INIT_CONFIG);
            this.configuration = configuration;

            // Mapping a request to its pool runs on this cached pool, so submit returns at once
            // and never blocks the caller.
            taskDistributor = Executors.newCachedThreadPool();

            executorForShortRequest = configuration.executorForShortRequest;
            executorForLongRequest = configuration.executorForLongRequest;
            executorForImmediateRequest = configuration.executorForImmediateRequest;

            executorMap.put(executorName.EXECUTOR_FOR_SHORT_REQUEST.name(), executorForShortRequest);
            executorMap.put(executorName.EXECUTOR_FOR_LONG_REQUEST.name(), executorForLongRequest);
            executorMap.put(executorName.EXECUTOR_FOR_IMMEDIATE_REQUEST.name(), executorForImmediateRequest);

            requestMapper = configuration.requestMapper;
            requestMonitor = configuration.requestMonitor;
            waitingCountTimesThreadhold = configuration.waitingCountTimesThreshold;
        } else {
            GLogger.w(TAG, WARNING_RE_INIT_CONFIG);
        }
    }

    /**
     * Destroys AsyncEngine instance
     */
    public synchronized void destroy() {
        // shutdown lets tasks already queued run to completion but accepts no new ones. Clearing
        // configuration afterwards is what lets a later init pass its null check; that init's put
        // calls then replace the map entries under the same keys.
        if (taskDistributor instanceof ExecutorService) {
            ((ExecutorService) taskDistributor).shutdown();
        }
        for (ThreadPoolExecutor executor : executorMap.values()) {
            if (executor != null) {
                executor.shutdown();
            }
        }
        configuration = null;
    }

    /**
     * Returns is AsyncEngine instance initialized
     */
    public boolean isInited() {
        return configuration != null;
    }

    public AsyncConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns null for a name that is not one of the three keys, or before init has run.
     */
    public ThreadPoolExecutor getExecutor(String executorName) {
        return executorMap.get(executorName);
    }

    /**
     * Compares every registered pool with equals and returns "" when none matches. If two keys map
     * to the same pool, the last one met in HashMap iteration order wins.
     */
    public String getExecutorName(Executor executor) {
        Set<Map.Entry<String, ThreadPoolExecutor>> entries = executorMap.entrySet();
        String res = "";
        for (Map.Entry<String, ThreadPoolExecutor> entry : entries) {
            Executor exec = entry.getValue();
            if (exec.equals(executor)) {
                res = entry.getKey();
            }
        }
        return res;
    }

    public RequestMonitor getRequestMonitor() {
        // AsyncRequest's field initializer calls this, so requests built before init get a monitor
        // created here. init later overwrites it with the configured monitor, and requests built
        // before that keep recording into the old one.
        if (requestMonitor == null) {
            requestMonitor = new MemRequestMonitor();
        }
        return requestMonitor;
    }

    public int getWaitingCountTimesThreadhold() {
        return waitingCountTimesThreadhold;
    }

    public void submit(final AsyncRequest asyncRequest) {
        // The request is mapped and started on a distributor thread, so executeOnExecutor and
        // onPreExecute run there and not on the caller's thread. When the mapper returns null, the
        // request is only logged and stays PENDING.
        taskDistributor.execute(new Runnable() {
            @Override
            public void run() {
                Executor executor = requestMapper.getExecutor(asyncRequest);
                if (null != executor) {
                    asyncRequest.executeOnExecutor(executor);
                } else {
                    GLogger.e(TAG, "Executor is null for request: " + asyncRequest.getRequestId());
                }
            }
        });
    }

    /**
     * Returns null for an unknown tag. waitingCount is the current queue length, and the average
     * running time is looked up under the same executor name that AsyncRequest records through
     * setExecutorName.
     */
    public synchronized RequestMonitor.ExecutorInfo getExecutorInfo(String tag) {
        ThreadPoolExecutor executor = executorMap.get(tag);
        RequestMonitor.ExecutorInfo ei = null;
        if (null != executor) {
            ei = new RequestMonitor.ExecutorInfo();
            ei.corePoolSize = executor.getCorePoolSize();
            ei.activeCount = executor.getActiveCount();
            ei.waitingCount = executor.getQueue().size();
            ei.taskCount = executor.getTaskCount();
            ei.completedTaskCount = executor.getCompletedTaskCount();
            ei.averRunningTime = requestMonitor.getAverRunningTime(tag);
        }
        return ei;
    }
}
