/*
 * Declares the calls an analytics plugin receives: its setup, the user's login and logout, and one
 * event method for each step of the privacy, permission, update, install and account flows.
 */
package cn.draritro.gamesdk.fuse.media;

import android.content.Context;

/**
 * An analytics plugin that DataPluginManger reports to. The built-in one is
 * plugins.ThinkingDataPlugin; ExternalPluginLoader may load another.
 */
public interface IDataPlugin {
    /**
     * ThinkingDataPlugin drops events that come before this call.
     */
    void initSdk(Context context);

    void login(String channelUserId);

    void logout();

    void onEventAgreeYinSi();

    void onEventPermGranted();

    void onEventCheckUpdate();

    void onEventClickDownload();

    void onEventDownloadSuc();

    void onEventClickInstall();

    /**
     * @param useTime whole seconds from the click on install to the launch of the new version
     */
    void onEventInstallSuc(int useTime);

    void onEventReqVerifyCode();

    void onEventRegisterSuc();

    void onEventLoginSuc();

    void onEventRealNameSuc();
}
