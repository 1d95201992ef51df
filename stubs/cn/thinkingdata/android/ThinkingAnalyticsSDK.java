/*
 * Stand-in for the ThinkingData analytics SDK, which is not served here. It takes the calls that
 * ThinkingDataPlugin makes and writes each tracked event, with the logged-in account, to the log
 * instead of sending it to the analytics server.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * One instance serves every caller: later sharedInstance calls return the first one, whatever app
 * id they pass, unlike the SDK's per-app instances.
 */
public class ThinkingAnalyticsSDK {
    private static ThinkingAnalyticsSDK instance;
    private final String appId;
    private String accountId = "";

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(appId);
            Log.i("ThinkingAnalytics", "app " + appId + " reports to " + serverUrl);
        }
        return instance;
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        this.accountId = "";
    }

    public void track(String eventName, JSONObject properties) {
        Log.i("ThinkingAnalytics", "app=" + appId + " account=" + accountId + " event=" + eventName
                + " properties=" + (properties == null ? "{}" : properties));
    }
}
