/*
 * Checks under Robolectric how DataPluginManger passes calls to the data plugin, recorded in
 * ThinkingDataPlugin.calls. Each launch starts a fresh manager, as a new process would.
 * Preferences and package info persist across launches within a test, which lets the install test
 * span an update.
 */
package cn.draritro.gamesdk.fuse.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import cn.draritro.component.tools.file.K3FileHelper;
import cn.draritro.gamesdk.plugin.thinkingdata.ThinkingDataPlugin;

@RunWith(RobolectricTestRunner.class)
public class DataPluginMangerTest {
    private Application app;
    private PackageInfo packageInfo;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The returned PackageInfo is the live one, so edits to versionCode or meta-data show up
        // in later package manager reads.
        packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The record list is static and would otherwise carry calls over from the previous test.
        ThinkingDataPlugin.calls.clear();
    }

    /** A new launch: a fresh manager attached to the application. */
    private DataPluginManger launch() throws Exception {
        Field instance = DataPluginManger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private static instance makes getInstance build a new manager, as a fresh
        // app start would.
        instance.set(null, null);
        DataPluginManger manager = DataPluginManger.getInstance();
        manager.attachBaseContext(app);
        return manager;
    }

    @Test
    public void disabledFlagKeepsEventsFromThePlugin() throws Exception {
        // With the enable flag false, the test expects no call at all to reach the plugin, not
        // even initSdk.
        packageInfo.applicationInfo.metaData.putBoolean("FUSE_THINKINGDATA_ENABLE", false);
        DataPluginManger manager = launch();
        manager.initSdk(app);
        manager.login("u1");
        manager.onEventLoginSuc();
        assertTrue(ThinkingDataPlugin.calls.isEmpty());
    }

    @Test
    public void eventsReachThePlugin() throws Exception {
        DataPluginManger manager = launch();
        manager.initSdk(app);
        manager.login("u1");
        manager.onEventAgreeYinSi();
        manager.onEventPermGranted();
        manager.onEventCheckUpdate();
        manager.onEventClickDownload();
        manager.onEventDownloadSuc();
        manager.onEventClickInstall();
        manager.onEventReqVerifyCode();
        manager.onEventRegisterSuc();
        manager.onEventLoginSuc();
        manager.onEventRealNameSuc();
        manager.logout();
        assertEquals(List.of("initSdk", "login u1", "onEventAgreeYinSi", "onEventPermGranted", "onEventCheckUpdate",
                "onEventClickDownload", "onEventDownloadSuc", "onEventClickInstall", "onEventReqVerifyCode",
                "onEventRegisterSuc", "onEventLoginSuc", "onEventRealNameSuc", "logout"), ThinkingDataPlugin.calls);
    }

    @Test
    public void installSucceedsOnlyWithAHigherVersionAndReportsItsUseTime() throws Exception {
        // A click on install, followed by a launch at the same versionCode, gives no install
        // success.
        launch().onEventClickInstall();
        launch().initSdk(app);
        assertEquals(List.of("onEventClickInstall", "initSdk"), ThinkingDataPlugin.calls);

        // The update is installed 45.5 s after the click.
        K3FileHelper.setLongToSp(app, "k3_data_plugin", "click_install_time", System.currentTimeMillis() - 45500);
        // Raising the versionCode makes this launch look like the updated app; 45500 ms since the
        // click truncates to 45 whole seconds.
        packageInfo.versionCode = 2;
        ThinkingDataPlugin.calls.clear();
        launch().initSdk(app);
        assertEquals(List.of("initSdk", "onEventInstallSuc 45"), ThinkingDataPlugin.calls);

        ThinkingDataPlugin.calls.clear();
        // The test expects the success only once: a further launch reports nothing more.
        launch().initSdk(app);
        assertEquals(List.of("initSdk"), ThinkingDataPlugin.calls);
    }
}
