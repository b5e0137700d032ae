/*
 * Static accessors over one private preferences file that keeps sync counters and flags between
 * runs. Three version counters are stored as longs: native (default 0), service (default 1) and
 * temp (default 0, raised by one per submitted queue task). The favourite version and update count
 * are ints, and the Wi-Fi and upgrade flags are booleans. Every setter uses commit(), which writes
 * to disk before returning, and most pass its success result back.
 */
package us.renbenix.mix.modules.synchronization;

import android.content.Context;
import android.content.SharedPreferences;

public class SynchronizationSharedPreferences {

    private static final String NAME = "synchronization_info";
    private static final String NATIVE_SYNCHRONIZATION_VERSION = "native_synchronization_version";
    private static final String SERVICE_SYNCHRONIZATION_VERSION = "service_synchronization_version";
    private static final String TEMP_SYNCHRONIZATION_VERSION = "temp_synchronization_version";
    private static final String FAVOURITE_VERSION = "favourite_version";
    private static final String UPDATE_COUNT = "update_count";
    /**
     * The misspelt key is the name already stored on devices. Changing the string would make
     * isUpgradeToTwoPointThree read false again.
     */
    private static final String UPGRAGE_TO_TWO_POINT_THREE = "upgrage_to_two_point_three";
    private static final String FIRST_SYNCHRONIZATION = "first_synchronization";
    private static final String SUPPORT_NET = "support_net";

    public static long getTempSynchronizationVersion(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(
                TEMP_SYNCHRONIZATION_VERSION, 0);
    }

    /**
     * Reads and writes in two separate steps. Example: a stored 4 becomes 5. A missing key counts
     * as 0, so the first call stores 1.
     */
    public static boolean addOneTempSynchronizationVersion(Context context) {
        long version = getTempSynchronizationVersion(context) + 1;
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putLong(TEMP_SYNCHRONIZATION_VERSION, version).commit();
    }

    public static boolean setTempSynchronizationVersion(Context context, long version) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putLong(TEMP_SYNCHRONIZATION_VERSION, version).commit();
    }

    public static boolean setServiceSynchronizationVersion(Context context, long version) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putLong(SERVICE_SYNCHRONIZATION_VERSION, version).commit();
    }

    /**
     * Defaults to 1 while the native version defaults to 0, so a fresh install starts with the
     * server version ahead of the local one.
     */
    public static long getServiceSynchronizationVersion(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(
                SERVICE_SYNCHRONIZATION_VERSION, 1);
    }

    public static boolean setNativeSynchronizationVersion(Context context, long version) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putLong(NATIVE_SYNCHRONIZATION_VERSION, version).commit();
    }

    public static long getNativeSynchronizationVersion(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(
                NATIVE_SYNCHRONIZATION_VERSION, 0);
    }

    /**
     * Stored with putInt. Reading this key with getLong would throw ClassCastException.
     */
    public static int getNativeFavoriteFilterVersion(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getInt(FAVOURITE_VERSION, 0);
    }

    /**
     * The commit result is dropped, so callers cannot learn whether the write succeeded.
     */
    public static void setNativeFavoriteFilterVersion(Context context, int acVersion) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putInt(FAVOURITE_VERSION, acVersion).commit();
    }

    /**
     * With nothing stored, this returns true, which means Wi-Fi only.
     */
    public static boolean isOnlySupportWifi(Context context) {
        SharedPreferences ser = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        boolean isSupportWifi = ser.getBoolean(SUPPORT_NET, true);
        return isSupportWifi;
    }

    public static boolean setOnlySupportWifi(Context context, boolean onlySupportWifi) {
        SharedPreferences ser = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        return ser.edit().putBoolean(SUPPORT_NET, onlySupportWifi).commit();
    }
    
    public static boolean isUpgradeToTwoPointThree(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getBoolean(UPGRAGE_TO_TWO_POINT_THREE, false);
    }
    
    public static boolean setUpgradeToTwoPointThree(Context context, boolean upgradeToTwoPointThree) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(UPGRAGE_TO_TWO_POINT_THREE, upgradeToTwoPointThree).commit();
    }
    
    /**
     * Returns 0 until setUpdateCount has stored a value.
     */
    public static int getUpdateCount(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getInt(UPDATE_COUNT, 0);
    }
    
    public static boolean setUpdateCount(Context context, int count) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putInt(UPDATE_COUNT, count).commit();
    }
}
