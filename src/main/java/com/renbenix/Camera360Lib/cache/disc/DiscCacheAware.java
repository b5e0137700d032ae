/*
 * Disc cache contract: store a string or file under a key, read the file back, delete one key, or
 * clear everything.
 */
package com.renbenix.Camera360Lib.cache.disc;

import java.io.File;

/**
 * 磁盘缓存接口
 */
public interface DiscCacheAware {

    File get(String key);
    void put(String key, String bitmap);
    void put(String key, String bitmap, boolean sync);
    void put(String key, File bitmap);
    void put(String key, File bitmap, boolean sync);
    void delete(String key);
    void clear();
}
