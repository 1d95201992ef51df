/*
 * Checks how ExternalPluginLoader picks a plugin class. A class named in the application meta-data
 * under META_IMPL_DATA wins, and a fixed convention class in the test sources serves otherwise.
 * Every loader returns null when nothing can be loaded. The declare helper writes straight into
 * Robolectric's package info, so a test's meta-data edits apply to that test's application.
 */
package cn.draritro.gamesdk.fuse.media;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalPluginLoaderTest {
    private static final String BUILT_IN = "cn.draritro.gamesdk.fuse.media.plugins.ThinkingDataPlugin";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Overwrites the META_IMPL_DATA entry in the live metaData Bundle that the package manager
     * hands out, so the next load call reads the new name without reinstalling anything.
     */
    private void declare(String className) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(ExternalPluginLoader.META_IMPL_DATA, className);
    }

    @Test
    public void declaredClassComesFirst() {
        // The spaces around the name test trimming. If the padded name were looked up as is,
        // loading would fall back to the convention class and the instanceof check would fail.
        declare(" " + BUILT_IN + " ");
        assertTrue(ExternalPluginLoader.loadData(app) instanceof cn.draritro.gamesdk.fuse.media.plugins.ThinkingDataPlugin);
    }

    @Test
    public void conventionClassServesWhenNoneOrAnUnfitOneIsDeclared() {
        assertTrue(ExternalPluginLoader.loadData(app) instanceof cn.draritro.gamesdk.plugin.thinkingdata.ThinkingDataPlugin);
        // String loads but does not implement IDataPlugin, so the declared name is passed over and
        // the convention class is returned.
        declare("java.lang.String");
        assertTrue(ExternalPluginLoader.loadData(app) instanceof cn.draritro.gamesdk.plugin.thinkingdata.ThinkingDataPlugin);
    }

    @Test
    public void nothingLoadableGivesNull() {
        declare("cn.draritro.gamesdk.plugin.missing.Plugin");
        // With a class that cannot be found and a null fallback, resolve is expected to return
        // null rather than throw.
        assertNull(ExternalPluginLoader.resolve(app, IDataPlugin.class, "cn.draritro.gamesdk.plugin.missing.Plugin", null));
        // Neither media index 0 nor 2, nor either yun name, has a loadable class here, so each
        // loader yields null.
        assertNull(ExternalPluginLoader.loadMedia(app, 0));
        assertNull(ExternalPluginLoader.loadMedia(app, 2));
        assertNull(ExternalPluginLoader.loadYun(app, "tencent"));
        assertNull(ExternalPluginLoader.loadYun(app, "other"));
    }
}
