package lansavan.cd.sdk.tools;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package; 0 when there is none.
 */
public class ResourcesHelper {

    /**
     * Name lookups are slower than R fields; cache ids used often.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Only mipmap is searched; a drawable of the same name gives 0.
     */
    public static int getMipMapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
