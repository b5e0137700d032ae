package com.renbenix.Camera360Lib.cache.disc.naming;

/**
 * Generates name for file by its URI
 *
 */
public interface FileNameGenerator {

    /**
     * Prefix for names generated with shouldDel false, marking files that should not be deleted.
     */
    public static final String NOT_DELETABLE_HEADER = "s_";

    /**
     * Generates unique file name for image defined by URI
     */
    String generate(String uriStr);

    String generate(String uriStr, boolean shouldDel);
}
