/*
 * Answers Agent's calls for the game: each action asks the fuse parts or KKKPlatform, reports
 * analytics through DataPluginManger and sends the outcome to Lua by event name. setContext must
 * run before the other calls, since most of them use the stored activity or context. SDKinit then
 * gives the activity to CommonParamMap, FuseChannel and MediaParamMap before reporting the channel
 * name. Lifecycle hooks other than onConfigurationChanged do nothing here.
 */
package com.lormetra.kkk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.util.Collections;

import cn.draritro.component.tools.device.K3DeviceHelper;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.base.entity.CommonParamMap;
import cn.draritro.gamesdk.fuse.FuseChannel;
import cn.draritro.gamesdk.fuse.media.DataPluginManger;
import cn.draritro.gamesdk.fuse.media.MediaParamMap;
import cn.draritro.gamesdk.fuse.util.PrivacyDialog;
import com.lormetra.sdkAgent.Agent;
import com.lormetra.sdkAgent.MetaDataUtil;
import com.lormetra.sdkAgent.SDKEnum;
import com.lormetra.sdkAgent.SDKInterface;

/**
 * The SDKInterface that Agent loads by default: joins Agent to the fuse parts. Results go to Lua
 * as {"code": 0 or 1, "data": ...}, with code 0 for success.
 */
public class MainAgent implements SDKInterface {
    /**
     * Request code passed with the audio permission request.
     */
    private static final int REQUEST_AUDIO = 1;

    private Context context;
    private Activity activity;

    private static void report(String event, int code, Object data) {
        try {
            // Lua gets a JSON string, e.g. report("x", 1, "refuse") sends
            // {"code":1,"data":"refuse"}. An exception while building or delivering it is logged,
            // not thrown to the caller.
            Agent.singleton().callToLua(event, new JSONObject().put("code", code).put("data", data).toString());
        } catch (Exception e) {
            K3Logger.e("report " + event + " failed: " + e.getMessage());
        }
    }

    /**
     * Asks the platform for a community service; event may be null when Lua has no event for it.
     */
    private static boolean community(String service, String event) {
        // Availability is always logged. With an event, an available service reports code 0 with
        // "", and a missing one code 1 with "not available".
        boolean available = KKKPlatform.isAvailable(service);
        K3Logger.d(service + (available ? " available" : " not available"));
        if (event != null) {
            report(event, available ? 0 : 1, available ? "" : "not available");
        }
        return available;
    }

    @Override
    public void setContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void applicationAttachBaseContext(Application app, Context base) {
        DataPluginManger.getInstance().attachBaseContext(base);
    }

    @Override
    public void applicationOnCreate(Application app) {
        DataPluginManger.getInstance().initSdk(app);
    }

    @Override
    public void SDKinit() {
        // A null activity, left by a missing setContext, fails here with a NullPointerException
        // when CommonParamMap asks it for the application context.
        CommonParamMap.init(activity);
        FuseChannel.getInstance().init(activity);
        MediaParamMap.init(activity);
        // The init callback always carries code 0 and the channel name, which is "" when
        // K3_CHANNEL_NAME is absent.
        report(SDKEnum.initCallBack, 0, FuseChannel.getInstance().getChannelName());
    }

    @Override
    public void login() {
        String uid = KKKPlatform.login(context);
        // The plugin gets the user id before the login success event, and Lua gets it last as data
        // {"uid": ...}.
        DataPluginManger.getInstance().login(uid);
        DataPluginManger.getInstance().onEventLoginSuc();
        report(SDKEnum.loginCallback, 0, new JSONObject(Collections.singletonMap("uid", uid)));
    }

    @Override
    public void logout() {
        KKKPlatform.logout(context);
        DataPluginManger.getInstance().logout();
        report(SDKEnum.logoutCallback, 0, "");
    }

    @Override
    public void reLogin() {
        // Lua receives the logout callback before the login callback.
        logout();
        login();
    }

    @Override
    public void charge(JSONObject args) {
        // SDKEnum has no event for a payment, so its answer is only logged.
        K3Logger.d("charge " + args + " paid=" + KKKPlatform.pay(args));
    }

    @Override
    public void showAgreementView() {
        // Accepting records the privacy agreement in analytics and reports code 0 "agree";
        // refusing reports code 1 "refuse" with no analytics event.
        PrivacyDialog.showPrivacy(activity, "用户协议", MetaDataUtil.getString(context, "USER_AGREEMENT_URL"), true,
                new PrivacyDialog.PrivacyListener() {
                    @Override
                    public void onAccept() {
                        DataPluginManger.getInstance().onEventAgreeYinSi();
                        report(SDKEnum.agreementCallback, 0, "agree");
                    }

                    @Override
                    public void onRefuse() {
                        report(SDKEnum.agreementCallback, 1, "refuse");
                    }
                });
    }

    @Override
    public void openPrivacy(int isPrivacy) {
        // Only 1 selects the privacy policy; every other value, 0 included, opens the user
        // agreement, and neither page reports to Lua.
        if (isPrivacy == 1) {
            PrivacyDialog.showPrivacy(activity, "隐私政策", MetaDataUtil.getString(context, "PRIVACY_POLICY_URL"), false, null);
        } else {
            PrivacyDialog.showPrivacy(activity, "用户协议", MetaDataUtil.getString(context, "USER_AGREEMENT_URL"), false, null);
        }
    }

    @Override
    public void checkNetState() {
        // Always code 0, with data "wifi", "mobile" or "none".
        report(SDKEnum.netStateCallback, 0, K3DeviceHelper.getNet(context));
    }

    @Override
    public void reqAudioPermision() {
        boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            DataPluginManger.getInstance().onEventPermGranted();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
        }
        // The report gives the state at call time: when a request was just started it says false,
        // and the user's later answer isn't reported here.
        report(SDKEnum.audioPermisionCallback, 0, granted);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Data is the new orientation as Configuration's number, 1 for portrait and 2 for
        // landscape.
        report(SDKEnum.directionCallback, 0, newConfig.orientation);
    }

    @Override
    public void checkBindPhone() {
        // This and the next two checks always report code 0 and put the platform's answer in data.
        report(SDKEnum.bindPhoneCallback, 0, KKKPlatform.isPhoneBound());
    }

    @Override
    public void checkUserInfo(JSONObject args) {
        report(SDKEnum.realNameCallback, 0, KKKPlatform.isRealNameVerified());
    }

    @Override
    public void checkAgreementAge() {
        report(SDKEnum.adultCallback, 0, KKKPlatform.isAdult());
    }

    @Override
    public int getUserAge() {
        return KKKPlatform.getUserAge();
    }

    @Override
    public void putPlayerData(JSONObject args) {
        // Only logs whether the service is available; Lua hears nothing back.
        community("player_data", null);
    }

    @Override
    public void goGmPage() {
        community("gm_page", null);
    }

    @Override
    public void openForumPage() {
        community("forum", null);
    }

    @Override
    public int checkForumEnable() {
        // Returns 1 when the forum service is available, else 0, after logging it.
        return community("forum", null) ? 1 : 0;
    }

    @Override
    public void openTapTap(JSONObject obj) {
        community("taptap", SDKEnum.openTapTapCallback);
    }

    @Override
    public void joinQQGroup() {
        community("qq_group", null);
    }

    @Override
    public void showWeChatShare(JSONObject args) {
        community("wechat_share", SDKEnum.shareCallback);
    }

    @Override
    public void exitGame() {
        // Finishes only this activity; whether the process ends is left to the system.
        activity.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Never consumes a key.
        return false;
    }

    /**
     * Agent forwards the activity lifecycle to these hooks; this agent acts in none of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
