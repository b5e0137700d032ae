package us.renbenix.mix.toolkit.utils;

import android.text.TextUtils;

/**
 * Utils for handling strings.
 */
public class StringUtils {

    /**
     * Uncapitalises a String changing the first letter to lower case as per {@link Character#toLowerCase(char)}. No other letters are changed.
     *
     * @param str the String to uncapitalise, may be null
     * @return the uncapitalised String, <code>null</code> if null String input
     */
    public static String uncapitalize(final String str) {
        // Null input returns null, and an empty string is returned unchanged.
        if (str == null) {
            return null;
        }
        final int strLen = str.length();
        if (strLen == 0) {
            return str;
        }
        // Only the first char is lowered and the rest is copied as-is, e.g. "URL" becomes "uRL".
        StringBuffer buffer = new StringBuffer();
        buffer.append(Character.toLowerCase(str.charAt(0)));
        buffer.append(str.substring(1));
        return buffer.toString();
    }

    /**
     * Treats null and "" as equal, e.g. equals(null, "") is true. Two non-empty strings are
     * compared with String.equals.
     */
    public static boolean equals(String source, String target) {
        if (TextUtils.isEmpty(source) && TextUtils.isEmpty(target)) {
            return true;
        } else if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(target)) {
            return source.equals(target);
        }
        return false;
    }
}
