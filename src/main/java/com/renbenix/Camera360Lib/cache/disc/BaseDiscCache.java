package com.renbenix.Camera360Lib.cache.disc;

import com.renbenix.Camera360Lib.cache.disc.naming.FileNameGenerator;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.Camera360Lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Disc cache of files in one folder, named by a FileNameGenerator. Entries put with shouldDel
 * false get the "s_" name and are never removed by clear or by the limits of subclasses.
 */
public abstract class BaseDiscCache implements DiscCacheAware {
    private static final String TAG = BaseDiscCache.class.getSimpleName();

    protected final File cacheDir;
    protected final FileNameGenerator fileNameGenerator;

    public BaseDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    /**
     * The entry's file: the kept ("s_") one if it exists, else the deletable one, which may not
     * exist yet.
     */
    @Override
    public File get(String key) {
        File kept = new File(cacheDir, fileNameGenerator.generate(key, false));
        return kept.exists() ? kept : new File(cacheDir, fileNameGenerator.generate(key));
    }

    @Override
    public void put(String key, String content) {
        put(key, content, true);
    }

    /**
     * Stores the text as UTF-8.
     */
    @Override
    public void put(String key, String content, boolean shouldDel) {
        try {
            FileUtils.writeFileContent(new File(cacheDir, fileNameGenerator.generate(key, shouldDel)), content);
            onPut();
        } catch (IOException e) {
            GLogger.e(TAG, e);
        }
    }

    @Override
    public void put(String key, File file) {
        put(key, file, true);
    }

    /**
     * Stores a copy of the file.
     */
    @Override
    public void put(String key, File file, boolean shouldDel) {
        try {
            FileUtils.copySingleFile(file.getAbsolutePath(),
                    new File(cacheDir, fileNameGenerator.generate(key, shouldDel)).getAbsolutePath());
            onPut();
        } catch (IOException e) {
            GLogger.e(TAG, e);
        }
    }

    @Override
    public void delete(String key) {
        new File(cacheDir, fileNameGenerator.generate(key)).delete();
        new File(cacheDir, fileNameGenerator.generate(key, false)).delete();
    }

    /**
     * Removes every deletable entry.
     */
    @Override
    public void clear() {
        for (File f : deletableFiles()) {
            f.delete();
        }
    }

    /**
     * Called after each stored entry; subclasses enforce their limits here.
     */
    protected void onPut() {
    }

    /**
     * Files of the cache without the "s_" name, oldest first.
     */
    protected List<File> deletableFiles() {
        File[] files = cacheDir.listFiles();
        List<File> list = new ArrayList<File>();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && !f.getName().startsWith(FileNameGenerator.NOT_DELETABLE_HEADER)) {
                    list.add(f);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return list;
    }
}
