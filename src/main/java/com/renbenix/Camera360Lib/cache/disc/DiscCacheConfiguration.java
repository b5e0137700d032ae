/*
 * Immutable settings for DiscCache, built through the nested Builder, which needs an Android
 * Context to supply a default directory. At build time the builder fills in a missing or
 * non-existent cache directory and a missing file name generator. The size and file-count limits
 * default to 0, which DiscCache treats as no limit of that kind.
 */
package com.renbenix.Camera360Lib.cache.disc;

import android.content.Context;

import com.renbenix.Camera360Lib.cache.disc.naming.FileNameGenerator;
import com.renbenix.Camera360Lib.cache.disc.naming.HashCodeFileNameGenerator;
import com.renbenix.Camera360Lib.cache.disc.utils.StorageUtils;

import java.io.File;

public class DiscCacheConfiguration {

    private static final String TAG = DiscCacheConfiguration.class.getSimpleName();

    private final File cacheDir;
    private final int discCacheSize;
    private final int discCacheFileCount;
    private final FileNameGenerator fileNameGenerator;

    private DiscCacheConfiguration(Builder builder) {
        this.cacheDir = builder.cacheDir;
        this.discCacheSize = builder.discCacheSize;
        this.discCacheFileCount = builder.discCacheFileCount;
        this.fileNameGenerator = builder.fileNameGenerator;
    }

    public File getCacheDir() {
        return this.cacheDir;
    }

    /**
     * Size limit passed to the size-limited cache; DiscCache uses it only when it is positive.
     */
    public int getDiscCacheSize() {
        return this.discCacheSize;
    }

    public int getDiscCacheFileCount() {
        return this.discCacheFileCount;

    }

    public FileNameGenerator getFileNameGenerator() {
        return this.fileNameGenerator;
    }


    public static class Builder {

        private File cacheDir = null;
        private int discCacheSize = 0;
        private int discCacheFileCount = 0;
        private FileNameGenerator fileNameGenerator = null;

        /**
         * Kept only to resolve the default cache directory in build.
         */
        private Context context;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder cacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder discCacheSize(int discCacheSize) {
            this.discCacheSize = discCacheSize;
            return this;
        }

        public Builder discCacheFileCount(int discCacheFileCount) {
            this.discCacheFileCount = discCacheFileCount;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        /**
         * Defaults are written into the builder's own fields, so a second build from the same
         * builder sees them as already set.
         */
        public DiscCacheConfiguration build() {

            initEmptyFieldsWithDefaultValues();
            return new DiscCacheConfiguration(this);
        }


        private void initEmptyFieldsWithDefaultValues() {
            // A directory that is given but does not exist yet is replaced by StorageUtils'
            // default directory rather than created.
            if ( null == cacheDir || !cacheDir.exists() ) {
                cacheDir = StorageUtils.getIndividualCacheDirectory(context);
            }
            if ( null == fileNameGenerator ) {
                fileNameGenerator = new HashCodeFileNameGenerator();
            }
        }
    }
}
