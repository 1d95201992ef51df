/*
 * Turns each IDataPlugin call into a ThinkingData event with a fixed snake-case name, such as
 * onEventLoginSuc into login_success. Until initSdk sets sdk, track logs and discards every event,
 * and login and logout do nothing. Only onEventInstallSuc sends properties: the elapsed seconds as
 * use_time.
 */
package cn.draritro.gamesdk.fuse.media.plugins;

import android.content.Context;

import org.json.JSONObject;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.fuse.media.IDataPlugin;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.lormetra.sdkAgent.MetaDataUtil;

/**
 * The built-in data plugin: reports each event to the ThinkingData analytics SDK, set up from the
 * manifest meta-data FUSE_THINKINGDATA_APP_ID and FUSE_THINKINGDATA_SERVER_URL. Events before
 * initSdk are dropped.
 */
public class ThinkingDataPlugin implements IDataPlugin {
    /**
     * The constructor's context, used only to read the app id and server address from meta-data.
     */
    private final Context context;
    private ThinkingAnalyticsSDK sdk;

    public ThinkingDataPlugin(Context context) {
        this.context = context;
    }

    @Override
    public void initSdk(Context context) {
        String appId = MetaDataUtil.getString(this.context, "FUSE_THINKINGDATA_APP_ID");
        String serverUrl = MetaDataUtil.getString(this.context, "FUSE_THINKINGDATA_SERVER_URL");
        // The app id and server address come from this.context, while the SDK instance is made
        // with the context passed to initSdk.
        sdk = ThinkingAnalyticsSDK.sharedInstance(context, appId, serverUrl);
    }

    private void track(String event, JSONObject properties) {
        if (sdk == null) {
            K3Logger.e("数数SDK未初始化, 丢弃事件: " + event);
            return;
        }
        sdk.track(event, properties);
    }

    private void track(String event) {
        track(event, null);
    }

    @Override
    public void login(String channelUserId) {
        // Unlike track, login and logout skip silently, without a log line, when initSdk has not
        // run.
        if (sdk != null) {
            sdk.login(channelUserId);
        }
    }

    @Override
    public void logout() {
        if (sdk != null) {
            sdk.logout();
        }
    }

    @Override
    public void onEventAgreeYinSi() {
        track("agree_privacy");
    }

    @Override
    public void onEventPermGranted() {
        track("permission_granted");
    }

    @Override
    public void onEventCheckUpdate() {
        track("check_update");
    }

    @Override
    public void onEventClickDownload() {
        track("click_download");
    }

    @Override
    public void onEventDownloadSuc() {
        track("download_success");
    }

    @Override
    public void onEventClickInstall() {
        track("click_install");
    }

    @Override
    public void onEventInstallSuc(int useTime) {
        try {
            // For useTime 45 the event carries {"use_time": 45}; the JSONException that put
            // declares is logged, not thrown.
            track("install_success", new JSONObject().put("use_time", useTime));
        } catch (Exception e) {
            K3Logger.e("install_success: " + e.getMessage());
        }
    }

    @Override
    public void onEventReqVerifyCode() {
        track("request_verify_code");
    }

    @Override
    public void onEventRegisterSuc() {
        track("register_success");
    }

    @Override
    public void onEventLoginSuc() {
        track("login_success");
    }

    @Override
    public void onEventRealNameSuc() {
        track("real_name_success");
    }
}
