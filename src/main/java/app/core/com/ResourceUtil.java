/*
 * Resolves resource ids at run time from a type and a name, such as layout, id, style or drawable,
 * against the host app's package.
 */
package app.core.com;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the SDK needs no R class of its own.
 */
public class ResourceUtil {
    /**
     * Returns 0 when no resource of that type and name exists.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
