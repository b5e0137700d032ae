/*
 * Declares an empty class with no fields or methods.
 */
package us.renbenix.mix.toolkit.utils;

public class LeakUploadService {
}
