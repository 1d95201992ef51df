/*
 * Stand-in for the platform's account, payment and community services: their server, the channel
 * SDK, QQ, WeChat and TapTap are not here. Sign-in gives a guest account whose id is made once and
 * kept on the device until sign-out forgets it. The guest has no phone, real name or age set,
 * payment answers unpaid, and no community service is available.
 */
package com.lormetra.kkk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Keeps the guest id in private preferences named kkk_platform, so clearing app data yields a new
 * guest at the next login.
 */
public class KKKPlatform {
    private static final String GUEST_UID = "guest_uid";

    private KKKPlatform() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kkk_platform", Context.MODE_PRIVATE);
    }

    /**
     * Signs in as the device's guest and returns its account id.
     */
    public static String login(Context context) {
        String uid = prefs(context).getString(GUEST_UID, null);
        if (uid == null) {
            uid = "guest_" + UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(GUEST_UID, uid).apply();
        }
        return uid;
    }

    public static void logout(Context context) {
        prefs(context).edit().remove(GUEST_UID).apply();
    }

    /**
     * Whether the order was paid: never, as no payment service is here.
     */
    public static boolean pay(JSONObject order) {
        return false;
    }

    public static boolean isPhoneBound() {
        return false;
    }

    public static boolean isRealNameVerified() {
        return false;
    }

    public static boolean isAdult() {
        return false;
    }

    /**
     * 0: no age is set.
     */
    public static int getUserAge() {
        return 0;
    }

    /**
     * Whether a community service (forum, GM page, TapTap, QQ group, WeChat share, player data)
     * can be reached: none can here.
     */
    public static boolean isAvailable(String service) {
        return false;
    }
}
