/*
 * Finds resource ids by name and type at run time.
 */
package cn.draritro.component.tools.view;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no generated R of the app that hosts it.
 */
public class K3ResUtils {

    private K3ResUtils() {
    }

    /**
     * The id of resource name of the given type ("id", "layout", "drawable", ...) in the app's
     * package, 0 when there is none.
     */
    public static int getViewId(Context context, String name, String type) {
        // getIdentifier searches only the package named here, so resources of a library merged
        // into the app are found under the app's own package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
