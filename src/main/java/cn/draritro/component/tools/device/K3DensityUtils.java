/*
 * Reports the device's full display size as text of width and height.
 */
package cn.draritro.component.tools.device;

import android.app.Activity;
import android.graphics.Point;

public class K3DensityUtils {

    private K3DensityUtils() {
    }

    /**
     * The full-screen size, system bars included, as width x height, e.g. "1080x2340".
     */
    public static String getResolutionByFullScreen(Activity activity) {
        Point size = new Point();
        // getRealSize counts the areas under the status and navigation bars, which getSize leaves
        // out.
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.x + "x" + size.y;
    }
}
