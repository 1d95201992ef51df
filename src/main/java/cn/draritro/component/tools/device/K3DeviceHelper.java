/*
 * Gathers device facts as strings for the SDK's parameters. Reads that may fail go through
 * orEmpty, which turns any exception or null into "", so callers see no exception from them.
 * getNet instead maps a missing service or network to "none". The two kept ids are random UUIDs
 * stored per key in the private preferences file k3_device, so they stay fixed until app data is
 * cleared.
 */
package cn.draritro.component.tools.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device facts for the SDK's common parameters. Each comes from the Android API that its name
 * points to, and is "" where that API refuses (a missing permission) or gives nothing.
 */
public class K3DeviceHelper {

    /**
     * Like Supplier, but allowed to throw checked exceptions, so a lambda can call such APIs and
     * leave the catching to orEmpty.
     */
    private interface Source {
        String get() throws Exception;
    }

    private K3DeviceHelper() {
    }

    private static String orEmpty(Source source) {
        try {
            String value = source.get();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getSystemService can return null on a device without telephony; the NullPointerException
     * that follows inside a lambda is caught by orEmpty.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSimOperator(Context context) {
        return orEmpty(() -> telephony(context).getSimOperator());
    }

    public static String getImsi(Context context) {
        return orEmpty(() -> telephony(context).getSubscriberId());
    }

    public static String getAndroidDeviceId(Context context) {
        return orEmpty(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getTKID(Context context) {
        return keptId(context, "tkid");
    }

    public static String getUUID(Context context) {
        return keptId(context, "device_uuid");
    }

    public static String getSerialNumber() {
        // From API 26 the serial comes from Build.getSerial, which throws SecurityException
        // without the needed permission, giving "". Before API 26, Build.SERIAL is read.
        return orEmpty(() -> Build.VERSION.SDK_INT >= 26 ? Build.getSerial() : Build.SERIAL);
    }

    public static String getMacAddress(Context context) {
        return orEmpty(() -> ((WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress());
    }

    /**
     * "wifi", "mobile" or "none" when no network is connected.
     */
    public static String getNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than TYPE_WIFI, such as mobile data or ethernet, reads as
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * An id that no API gives: made once, then kept in preferences.
     */
    private static String keptId(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("k3_device", Context.MODE_PRIVATE);
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a second call in the same process gets the same id.
            sp.edit().putString(key, id).apply();
        }
        return id;
    }
}
