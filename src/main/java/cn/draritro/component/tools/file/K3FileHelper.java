/*
 * Thin helpers over private SharedPreferences files named by the caller, plus the host package's
 * version read from PackageManager. Every call opens the file by name, so any other code using the
 * same file name and key shares the value. A failure to read the package gives 0 or "" instead of
 * an exception.
 */
package cn.draritro.component.tools.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Preferences files and the installed package's version.
 */
public class K3FileHelper {

    private K3FileHelper() {
    }

    private static SharedPreferences sp(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void setIntToSp(Context context, String file, String key, int value) {
        // apply returns before the disk write ends; reads in the same process already see the new
        // value.
        sp(context, file).edit().putInt(key, value).apply();
    }

    public static void setLongToSp(Context context, String file, String key, long value) {
        sp(context, file).edit().putLong(key, value).apply();
    }

    public static int getIntFromSp(Context context, String file, String key, int defValue) {
        return sp(context, file).getInt(key, defValue);
    }

    public static long getLongFromSp(Context context, String file, String key, long defValue) {
        return sp(context, file).getLong(key, defValue);
    }

    public static void remove(Context context, String file, String key) {
        sp(context, file).edit().remove(key).apply();
    }

    /**
     * 0 when the package can't be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The versionName, "" when the package can't be read.
     */
    public static String getGameVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package details; any failure, such as the package not
            // being found, yields null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
