/*
 * Records every IDataPlugin callback as a string in a static list. For login and onEventInstallSuc
 * the argument is appended after a space. Tests can then assert which data events arrived and in
 * what order.
 */
package cn.draritro.gamesdk.plugin.thinkingdata;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.draritro.gamesdk.fuse.media.IDataPlugin;

/**
 * Test plugin under ExternalPluginLoader's convention name, so DataPluginManger loads it: records
 * each call.
 */
public class ThinkingDataPlugin implements IDataPlugin {
    /**
     * Shared by all instances and never cleared here. AgentTest clears it in setUp; without that,
     * entries from earlier tests would remain.
     */
    public static final List<String> calls = new ArrayList<>();

    @Override
    public void initSdk(Context context) {
        calls.add("initSdk");
    }

    @Override
    public void login(String channelUserId) {
        // The user id follows a space, as in login guest_x, so AgentTest can match it against the
        // uid from the login callback.
        calls.add("login " + channelUserId);
    }

    @Override
    public void logout() {
        calls.add("logout");
    }

    @Override
    public void onEventAgreeYinSi() {
        calls.add("onEventAgreeYinSi");
    }

    @Override
    public void onEventPermGranted() {
        calls.add("onEventPermGranted");
    }

    @Override
    public void onEventCheckUpdate() {
        calls.add("onEventCheckUpdate");
    }

    @Override
    public void onEventClickDownload() {
        calls.add("onEventClickDownload");
    }

    @Override
    public void onEventDownloadSuc() {
        calls.add("onEventDownloadSuc");
    }

    @Override
    public void onEventClickInstall() {
        calls.add("onEventClickInstall");
    }

    @Override
    public void onEventInstallSuc(int useTime) {
        // useTime is appended in decimal, so a call with 12 records onEventInstallSuc 12.
        calls.add("onEventInstallSuc " + useTime);
    }

    @Override
    public void onEventReqVerifyCode() {
        calls.add("onEventReqVerifyCode");
    }

    @Override
    public void onEventRegisterSuc() {
        calls.add("onEventRegisterSuc");
    }

    @Override
    public void onEventLoginSuc() {
        calls.add("onEventLoginSuc");
    }

    @Override
    public void onEventRealNameSuc() {
        calls.add("onEventRealNameSuc");
    }
}
