/*
 * Turns resource names into ids by asking the app's Resources for a name of a given type in the
 * app's own package; getIdentifier returns 0 when there is no such resource.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

/** Resource ids looked up by name in the app's package. */
public class ResourceUtils {
    private static int id(Context context, String name, String type) {
        // Only getString checks for 0; the other getters pass 0 straight on to their callers.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return id(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return id(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return id(context, name, "dimen");
    }

    /** The string of that name, or "" when there is none. */
    public static String getString(Context context, String name) {
        int id = id(context, name, "string");
        // Example: getString(ctx, "missing") finds id 0 and returns "" instead of calling
        // getString(0), which would throw Resources.NotFoundException.
        return id == 0 ? "" : context.getString(id);
    }
}
