/*
 * Static helpers that read meta-data values from the application's own manifest. Only a package
 * lookup failure is caught, and in that case the initial 0 or empty string is returned.
 */
package com.lormetra.sdkAgent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {

    private MetaDataUtil(){}

    public static int getInt(Context context,String key) {

        int value = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 for an absent key, so an absent key and a stored zero look
            // the same.
            value = info.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getString(Context context,String key) {

        String value = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key gives null here, not the empty-string default.
            value = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    // The stored value carries a one-character prefix that is stripped here
    public static String getLongNumber(Context context,String key) {

        String value = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
            // For example, a stored "x1234" is returned as "1234".
            value = value.substring(1);
         }  catch (PackageManager.NameNotFoundException e) {
        }
        return value;
    }
}
