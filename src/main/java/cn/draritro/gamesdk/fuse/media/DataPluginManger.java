/*
 * Forwards analytics events to a single IDataPlugin and measures how long an app update took to
 * install. attachBaseContext reads the manifest switch FUSE_THINKINGDATA_ENABLE; only when it is
 * true are context, launchTime and the plugin set, and while the plugin is null every forwarding
 * method does nothing. Clicking download or install records the running versionCode and a
 * timestamp in the "k3_data_plugin" preferences. The next initSdk that sees a higher running
 * versionCode reports the install event with the elapsed seconds and deletes that record.
 * attachBaseContext has to run before initSdk, since the install check and the timing read context
 * and launchTime.
 */
package cn.draritro.gamesdk.fuse.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.gamesdk.fuse.media.plugins.ThinkingDataPlugin;

/**
 * 数数SDK管理器
 */
public class DataPluginManger {

    private static DataPluginManger instance = null;
    /**
     * Stored only when the switch is on; while it is null, the saving, removing and install checks
     * below all return early.
     */
    private Context context;

    public static DataPluginManger getInstance() {
        if (instance == null) {
            instance = new DataPluginManger();
        }
        return instance;
    }

    private DataPluginManger() {
    }

    private IDataPlugin mDataPlugin = null;
    /**
     * Wall-clock time at attach, used as the end of the install duration; 0 means the switch was
     * off and makes getInstallUseTime return 0.
     */
    private long launchTime = 0L;

    private void initPlugin(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle b = appInfo.metaData;
            // A missing key and a false value both leave the manager disabled.
            if (b.containsKey("FUSE_THINKINGDATA_ENABLE") && b.getBoolean("FUSE_THINKINGDATA_ENABLE")) {
                this.context = context;
                launchTime = System.currentTimeMillis();

                // 优先尝试加载外挂插件, 否则回退内置实现.
                mDataPlugin = ExternalPluginLoader.loadData(context);
                // The external loader returns null when no candidate class can be instantiated, so
                // the built-in implementation is used instead.
                if (mDataPlugin == null) {
                    mDataPlugin = new ThinkingDataPlugin(context);
                }
            }
        } catch (Exception e) {
            // Any failure here is only logged; whatever was not yet assigned stays null and the
            // corresponding calls become no-ops.
            e.printStackTrace();
            K3Logger.e("读取数数SDK开关异常：" + e.getMessage());
        }
    }

    public void attachBaseContext(Context context) {
        initPlugin(context);
    }

    /**
     * 初始化数数埋点SDK
     */
    public void initSdk(Context context) {
        if (mDataPlugin != null) {
            mDataPlugin.initSdk(context);
        }
        // Checked after the plugin's initSdk so the install event reaches an initialized plugin.
        if (isInstallSuc()) {
            // 安装成功,触发埋点
            onEventInstallSuc();
        }
    }

    /**
     * 登录渠道平台之后调用
     *
     * @param channelUserId 渠道用户id
     */
    public void login(String channelUserId) {
        K3Logger.d("数数 login " + channelUserId, false);
        if (mDataPlugin != null) {
            mDataPlugin.login(channelUserId);
        }
    }

    public void logout() {
        if (mDataPlugin != null) {
            mDataPlugin.logout();
        }
    }

    /**
     * 用户同意隐私协议后触发
     */
    public void onEventAgreeYinSi() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventAgreeYinSi();
        }
    }

    /**
     * 用户授权后触发
     */
    public void onEventPermGranted() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventPermGranted();
        }
    }

    /**
     * 显示更新弹窗触发
     */
    public void onEventCheckUpdate() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventCheckUpdate();
        }
    }

    /**
     * SDK开始下载更新包的时候触发
     */
    public void onEventClickDownload() {
        // Download and install clicks both overwrite the same record, so the stored time is that
        // of the latest click.
        saveAppInfoBeforeInstall();
        if (mDataPlugin != null) {
            mDataPlugin.onEventClickDownload();
        }
    }

    /**
     * SDK更新包下载完成时触发
     */
    public void onEventDownloadSuc() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventDownloadSuc();
        }
    }

    /**
     * SDK开始安装更新包的时候触发
     */
    public void onEventClickInstall() {
        saveAppInfoBeforeInstall();
        if (mDataPlugin != null) {
            mDataPlugin.onEventClickInstall();
        }
    }

    /**
     * SDK安装更新包成功时触发
     */
    private void onEventInstallSuc() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventInstallSuc(getInstallUseTime());
        }
        // The record is removed even when no plugin is set, so one record yields at most one
        // install event.
        removeAppInfoAfterInstall();
    }

    /**
     * 当获取手机验证码时触发
     */
    public void onEventReqVerifyCode() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventReqVerifyCode();
        }
    }

    /**
     * 注册账号成功后触发
     */
    public void onEventRegisterSuc() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventRegisterSuc();
        }
    }

    /**
     * 登录账号成功后触发
     */
    public void onEventLoginSuc() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventLoginSuc();
        }
    }

    /**
     * 实名认证成功后触发
     */
    public void onEventRealNameSuc() {
        if (mDataPlugin != null) {
            mDataPlugin.onEventRealNameSuc();
        }
    }

    /**
     * 存安装前信息(versionCode、点击安装时间)
     */
    private void saveAppInfoBeforeInstall() {
        if (context == null) {
            return;
        }
        K3FileHelper.setIntToSp(
                context,"k3_data_plugin", "version_code",
                K3FileHelper.getVersionCode(context)
        );
        K3FileHelper.setLongToSp(
                context,"k3_data_plugin","click_install_time", System.currentTimeMillis()
        );
    }
    private void removeAppInfoAfterInstall(){
        if (context == null) {
            return;
        }
        K3FileHelper.remove(context,"k3_data_plugin","version_code");
        K3FileHelper.remove(context,"k3_data_plugin","click_install_time");
    }

    /**
     * 判断是否安装成功
     */
    private boolean isInstallSuc() {
        if (context == null) {
            return false;
        }
        int saveVersionCode = K3FileHelper.getIntFromSp(context,"k3_data_plugin", "version_code",0);
        // 0 is the read default, meaning no click was recorded.
        if (saveVersionCode == 0) {
            //没有读取到安装包相关信息
            return false;
        }
        // Example: saved 105 and running 106 gives true; running 105 gives false and the record is
        // kept for a later launch.
        return K3FileHelper.getVersionCode(context)>saveVersionCode;
    }

    private int getInstallUseTime() {
        if (context == null || launchTime == 0L) {
            return 0;
        }
        long downloadLocalTime = K3FileHelper.getLongFromSp(context,"k3_data_plugin", "click_install_time",0L);
        // Example: a click at 1,000,000 ms and a launch at 1,045,500 ms give 45 seconds, since
        // integer division drops the remainder; a click stamped after launch gives 0.
        if (downloadLocalTime != 0L && downloadLocalTime < launchTime) {
            return (int)((launchTime - downloadLocalTime)/1000);
        }
        return 0;
    }

}
