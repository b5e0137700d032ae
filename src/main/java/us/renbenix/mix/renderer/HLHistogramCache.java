/*
 * Keeps up to six highlight histogram tables keyed by a bitmap tag in one process-wide instance,
 * with every access synchronized.
 */
package us.renbenix.mix.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

public class HLHistogramCache {
    public final static int CAPACITY = 6;
    private static HLHistogramCache sInstance = null;
    private LRUCache<String, int[]> mLRUCache;

    private HLHistogramCache() {
        mLRUCache = new LRUCache<String, int[]>(CAPACITY);
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static HLHistogramCache getInstance() {
        if (sInstance == null) {
            sInstance = new HLHistogramCache();
        }
        return sInstance;
    }

    public synchronized int[] getTable(String tag) {
        return mLRUCache.get(tag);
    }

    public synchronized void setTable(String tag, int[] table) {
        mLRUCache.put(tag, table);
    }

    public synchronized void clear() {
        mLRUCache.clear();
    }

    private static class LRUCache<K, V> extends LinkedHashMap<K, V> {
        private int mMaxSize;

        public LRUCache(int maxSize) {
            // Access order is on, so a get counts as a use and the least recently read or written
            // tag is evicted once a seventh entry goes in.
            super(maxSize, 0.75f, true);
            mMaxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > mMaxSize;
        }
    }
}
