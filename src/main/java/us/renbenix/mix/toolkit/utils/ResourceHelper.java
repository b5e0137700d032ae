package us.renbenix.mix.toolkit.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's resource table (whose package is the app's package
 * name). 0 when there is no such resource.
 */
public class ResourceHelper {

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStyle(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getDimen(Context context, String name) {
        return get(context, name, "dimen");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getArray(Context context, String name) {
        return get(context, name, "array");
    }

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
