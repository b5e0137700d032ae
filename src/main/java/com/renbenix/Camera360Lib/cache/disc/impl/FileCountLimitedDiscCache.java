/*
 * After each put, BaseDiscCache calls onPut here, which lists the deletable files oldest first by
 * last-modified time and deletes the surplus; kept "s_" files are not counted.
 */
package com.renbenix.Camera360Lib.cache.disc.impl;

import com.renbenix.Camera360Lib.cache.disc.BaseDiscCache;
import com.renbenix.Camera360Lib.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.util.List;

/**
 * Disc cache that keeps at most maxFileCount deletable files, removing the oldest first.
 */
public class FileCountLimitedDiscCache extends BaseDiscCache {
    private final int maxFileCount;

    public FileCountLimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator, int maxFileCount) {
        super(cacheDir, fileNameGenerator);
        this.maxFileCount = maxFileCount;
    }

    @Override
    protected void onPut() {
        List<File> files = deletableFiles();
        // With 12 files and a limit of 10, the loop deletes indexes 0 and 1. At or under the limit
        // the bound is zero or less, so nothing is deleted.
        for (int i = 0; i < files.size() - maxFileCount; i++) {
            files.get(i).delete();
        }
    }
}
