/*
 * Shared static app version and channel strings that requests read.
 */
package us.renbenix.mix.toolkit.api;

public class Constants {

	public static String sAppVersion;

	public static String sAppVersionForNet;

	public static String sChannel;

}
