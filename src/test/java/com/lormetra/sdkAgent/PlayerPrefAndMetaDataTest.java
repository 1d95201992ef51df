/*
 * Checks two helpers. GetUnityPlayerPref stores ints, floats and strings under a game name, and
 * MetaDataUtil reads application meta-data. Values written through one prefs instance are read by
 * a new one, and they live in the shared preferences file named after the game with
 * .v2.playerprefs appended.
 */
package com.lormetra.sdkAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerPrefAndMetaDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playerPrefsKeepValuesInTheGamesFile() {
        GetUnityPlayerPref prefs = new GetUnityPlayerPref(app, "game");
        // Unset keys read as 0, 0.0 and an empty string rather than null.
        assertEquals(0, prefs.getInt("level"));
        assertEquals(0.0f, prefs.getFloat("volume"), 0);
        assertEquals("", prefs.getString("name"));
        prefs.setInt("level", 7);
        prefs.setFloat("volume", 0.5f);
        prefs.setString("name", "hero");

        GetUnityPlayerPref again = new GetUnityPlayerPref(app, "game");
        assertEquals(7, again.getInt("level"));
        assertEquals(0.5f, again.getFloat("volume"), 0);
        assertEquals("hero", again.getString("name"));
        // For the game name game the file is game.v2.playerprefs. Reading it directly pins down
        // that naming.
        assertEquals(7, app.getSharedPreferences("game.v2.playerprefs", Context.MODE_PRIVATE).getInt("level", 0));
    }

    @Test
    public void metaDataReadsTheManifest() {
        assertEquals(1001, MetaDataUtil.getInt(app, "K3_PACKAGE_ID"));
        // An absent key gives 0 from getInt and null from getString.
        assertEquals(0, MetaDataUtil.getInt(app, "ABSENT"));
        assertEquals("http://localhost/privacy.html", MetaDataUtil.getString(app, "PRIVACY_POLICY_URL"));
        assertNull(MetaDataUtil.getString(app, "ABSENT"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("LONG_ID", "a123456789012");
        // getLongNumber drops the leading a and returns the remaining twelve digits as a string,
        // so the number is never parsed into a numeric type.
        assertEquals("123456789012", MetaDataUtil.getLongNumber(app, "LONG_ID"));
    }
}
