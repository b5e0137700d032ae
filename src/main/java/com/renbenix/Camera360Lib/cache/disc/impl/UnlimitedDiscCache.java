package com.renbenix.Camera360Lib.cache.disc.impl;

import com.renbenix.Camera360Lib.cache.disc.BaseDiscCache;
import com.renbenix.Camera360Lib.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Disc cache limited by default parameters:
 * <br />Cache size limit = no limit
 * <br />File count limit = no limit
 *
 */
public class UnlimitedDiscCache extends BaseDiscCache {

    private static final String TAG = UnlimitedDiscCache.class.getSimpleName();

    /**
     * Directory and naming are handed unchanged to BaseDiscCache; this class sets no size or
     * file-count limit of its own.
     */
    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, fileNameGenerator);
    }

    @Override
    public void put(String uri, File data) {
    }
    @Override
    public void put(String uri, File data, boolean shouldDel) {
    }

    @Override
    public void put(String uri, String content) {
    }

    @Override
    public void put(String uri, String content, boolean shouldDel) {
    }

    @Override
    public void delete(String uri) {
    }
}
