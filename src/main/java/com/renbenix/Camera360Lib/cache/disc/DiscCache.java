/*
 * Process-wide holder of the disc cache. init picks one cache implementation from a configuration,
 * and getDiscCache hands it out until destroy clears it. A positive size limit takes precedence
 * over a positive file-count limit, and with neither the cache is unlimited. Calls to init after
 * the first are ignored with a warning until destroy is called.
 */
package com.renbenix.Camera360Lib.cache.disc;

import com.renbenix.Camera360Lib.cache.disc.impl.FileCountLimitedDiscCache;
import com.renbenix.Camera360Lib.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.renbenix.Camera360Lib.cache.disc.impl.UnlimitedDiscCache;
import com.renbenix.Camera360Lib.cache.disc.naming.FileNameGenerator;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;

public class DiscCache {
    private static final String TAG = DiscCache.class.getSimpleName();

    static final String LOG_INIT_CONFIG = "Initialize AsyncEngine with configuration";
    static final String LOG_DESTROY = "Destroy AsyncEngine";

    private static final String ERROR_INIT_CONFIG_WITH_NULL = "AsyncEngine configuration can not be initialized with null";
    private static final String ERROR_NOT_INIT = "AsyncEngine must be init with configuration before using";
    private static final String WARNING_RE_INIT_CONFIG = "Try to initialize AsyncEngine which had already been initialized before. " + "To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DiscCache instance;

    public static DiscCache getInstance() {
        if (instance == null) {
            synchronized (DiscCache.class) {
                if (instance == null) {
                    instance = new DiscCache();
                }
            }
        }
        return instance;
    }

    /**
     * Protected so callers go through getInstance, while subclasses can still be created.
     */
    protected DiscCache() {
    }

    private DiscCacheConfiguration configuration;

    private DiscCacheAware discCacheAware;

    public void init(DiscCacheConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // The stored configuration doubles as the initialised flag, which isInited also reads.
        if (this.configuration == null) {
            GLogger.d(TAG, LOG_INIT_CONFIG);
            this.configuration = configuration;
            File cacheDir = configuration.getCacheDir();
            FileNameGenerator fileNameGenerator = configuration.getFileNameGenerator();
            // Example: size 0 with file count 100 gives a file-count-limited cache, and both at 0
            // or below gives an unlimited one.
            if (configuration.getDiscCacheSize() > 0) {
                discCacheAware = new TotalSizeLimitedDiscCache(cacheDir, fileNameGenerator, configuration.getDiscCacheSize());
            } else {
                if (configuration.getDiscCacheFileCount() > 0) {
                    discCacheAware = new FileCountLimitedDiscCache(cacheDir, fileNameGenerator, configuration.getDiscCacheFileCount());
                } else {
                    discCacheAware = new UnlimitedDiscCache(cacheDir, fileNameGenerator);
                }
            }
        } else {
            GLogger.w(TAG, WARNING_RE_INIT_CONFIG);
        }
    }

    public boolean isInited() {
        return configuration != null;
    }

    /**
     * After this, getDiscCache returns null and init accepts a new configuration; the singleton
     * itself is kept.
     */
    public void destroy() {
        configuration = null;
        discCacheAware = null;
    }

    /**
     * Null before init and after destroy.
     */
    public DiscCacheAware getDiscCache() {
        return discCacheAware;
    }
}
