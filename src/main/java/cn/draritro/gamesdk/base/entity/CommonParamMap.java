/*
 * Holds the application context once init has run, and uses it to hash the installed package file
 * with MD5, recomputing the hash on every call.
 */
package cn.draritro.gamesdk.base.entity;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Common parameters that the SDK computes from the installed package.
 */
public class CommonParamMap {
    private static Context context;

    private CommonParamMap() {
    }

    /**
     * Given the context when the SDK starts.
     */
    public static void init(Context context) {
        // Only the application context is kept, so a passed activity is not held by this static
        // field.
        CommonParamMap.context = context.getApplicationContext();
    }

    /**
     * The MD5 of the installed package file in lower-case hex, "" before init or when the file
     * can't be read.
     */
    public static String getPackageFileMd5() {
        if (context == null) {
            return "";
        }
        try (InputStream in = new FileInputStream(context.getPackageCodePath())) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Reads 8 KB at a time until read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // %02x prints a Byte as unsigned two-digit hex, e.g. -1 gives "ff" and 10 gives
                // "0a", so the 16-byte digest becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
