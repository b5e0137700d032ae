/*
 * After each put, onPut sums the lengths of the deletable files and then deletes from the oldest
 * until the sum is no more than maxSize; kept "s_" files neither count nor go.
 */
package com.renbenix.Camera360Lib.cache.disc.impl;

import com.renbenix.Camera360Lib.cache.disc.BaseDiscCache;
import com.renbenix.Camera360Lib.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.util.List;

/**
 * Disc cache whose deletable files stay within maxSize bytes, removing the oldest first.
 */
public class TotalSizeLimitedDiscCache extends BaseDiscCache {
    private final int maxSize;

    public TotalSizeLimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator, int maxSize) {
        super(cacheDir, fileNameGenerator);
        this.maxSize = maxSize;
    }

    @Override
    protected void onPut() {
        List<File> files = deletableFiles();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Example: with files of 400, 300 and 500 bytes and maxSize 1000, the total is 1200.
        // Removing the 400-byte oldest leaves 800 and the loop stops. The length is read before
        // delete because a deleted file reports 0.
        for (int i = 0; i < files.size() && total > maxSize; i++) {
            total -= files.get(i).length();
            files.get(i).delete();
        }
    }
}
