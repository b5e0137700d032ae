package org.renbenix.richpicture;

/**
 * copy jpeg exif from one file to another jpeg file,
 * fix jpeg exif for jpeg file
 */
public class ExifHelper {

	static {
		// Loaded once, when the class is first used. Neither native method can be called without
		// this library.
		System.loadLibrary("richpicture");
	}
	/**
	 * @param src: source file path
	 * @param dst: destination file path
	 * @return true if it success, false if it fail.
	 */
	public native boolean copyExif(String src, String dst);
	
	/**
	 * @param src: source file path
	 * @param dst: destination file path
	 * @return true if it success, false if it fail.
	 */
	public native boolean fixExif(String src, String dst, String videoData);

}
