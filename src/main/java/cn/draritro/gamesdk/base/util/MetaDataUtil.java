/*
 * Reads the SDK's settings from the manifest's application meta-data. Every getter fetches the
 * meta-data Bundle anew through metaData. That helper returns an empty Bundle when there is no
 * meta-data or the package can't be found, so each getter falls back to Bundle's default for its
 * type.
 */
package cn.draritro.gamesdk.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The SDK's settings from the manifest meta-data. An absent value reads as 0, "" or false.
 */
public class MetaDataUtil {

    private MetaDataUtil() {
    }

    private static Bundle metaData(Context context) {
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return b == null ? new Bundle() : b;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static int get3kPackageId(Context context) {
        // Bundle.getInt also returns 0 when the key holds a value of another type, such as a
        // string.
        return metaData(context).getInt("K3_PACKAGE_ID");
    }

    public static int getGameId(Context context) {
        return metaData(context).getInt("K3_GAME_ID");
    }

    public static int getPlatformChannelId(Context context) {
        return metaData(context).getInt("K3_PLATFORM_CHANNEL_ID");
    }

    /**
     * True when a deploy id is set, as a number or as text.
     */
    public static boolean checkDeployId(Context context) {
        return !TextUtils.isEmpty(getDeployId(context));
    }

    public static String getDeployId(Context context) {
        // Read as Object because the manifest may give a number or a string: a value of 12345
        // becomes "12345".
        Object value = metaData(context).get("K3_DEPLOY_ID");
        return value == null ? "" : value.toString();
    }

    public static String getChannelName(Context context) {
        return metaData(context).getString("K3_CHANNEL_NAME", "");
    }

    public static boolean getH5GameFlag(Context context) {
        return metaData(context).getBoolean("K3_H5_GAME");
    }

    public static boolean getMaJiaFlag(Context context) {
        return metaData(context).getBoolean("K3_MAJIA");
    }
}
