/*
 * Names cache files after the URI string's hashCode, adding the NOT_DELETABLE_HEADER prefix when
 * shouldDel is false; the one-argument form treats the file as deletable.
 */
package com.renbenix.Camera360Lib.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String uriStr) {
        return generate(uriStr, true);
    }

    @Override
    public String generate(String uriStr, boolean shouldDel) {
        String name = String.valueOf(uriStr.hashCode());
        if (! shouldDel) {
            // A negative hash keeps its minus sign, so a kept file gets a name like s_-42.
            name = new StringBuffer().append(FileNameGenerator.NOT_DELETABLE_HEADER).append(name).toString();
        }
        return name;
    }
}
