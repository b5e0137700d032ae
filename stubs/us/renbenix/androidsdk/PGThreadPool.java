/*
 * Stand-in for the render SDK's PGThreadPool. The SDK's render loop never returns, so each task
 * gets a thread of its own (daemon threads, so a waiting loop does not keep the process alive).
 */
package us.renbenix.androidsdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PGThreadPool {
    private static PGThreadPool sInstance;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "PGThreadPool");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized PGThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new PGThreadPool();
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
