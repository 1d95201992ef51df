/*
 * Verifies that MediaParamMap.init fills a static map once from manifest meta-data and the
 * channel, keeping any entries put before it. Also verifies that encode form-encodes values and
 * writes empty ones as none. The map and its isDefaultInit flag are static, so setUp clears both
 * by reflection before each test. setUp also initialises FuseChannel before any test calls init.
 */
package cn.draritro.gamesdk.fuse.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import cn.draritro.gamesdk.fuse.FuseChannel;

@RunWith(RobolectricTestRunner.class)
public class MediaParamMapTest {
    private Activity activity;
    private Bundle metaData;

    @Before
    public void setUp() throws Exception {
        // Setting paramMap to null and isDefaultInit to false returns the class to its
        // never-initialised state. Otherwise a map filled by one test would already satisfy the
        // next.
        for (String name : new String[] {"paramMap", "isDefaultInit"}) {
            Field field = MediaParamMap.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("paramMap") ? null : false);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        FuseChannel.getInstance().init(activity);
    }

    @Test
    public void initFillsTheParamsOnce() {
        // An entry put before init must still be there afterwards, so init adds to the map rather
        // than replacing it.
        MediaParamMap.put("extra", "kept");
        assertFalse(MediaParamMap.containsKey("package_id"));
        MediaParamMap.init(activity);
        assertEquals("1001", MediaParamMap.get("package_id"));
        assertEquals(100, MediaParamMap.get("game_id"));
        assertEquals("1", MediaParamMap.get("channel_id"));
        assertEquals("official", MediaParamMap.get("channel"));
        assertEquals(0, MediaParamMap.get("is_majia"));
        assertEquals("1.0.0", MediaParamMap.get("game_version"));
        // The screen size varies with the device configuration, so only its shape is checked: two
        // numbers joined by x.
        assertTrue(((String) MediaParamMap.get("screen")).matches("\\d+x\\d+"));
        assertEquals("com.lormetra.sdkAgent", MediaParamMap.get("package_name"));
        assertEquals("kept", MediaParamMap.get("extra"));
        // A key that was never put reads back as an empty string, not null.
        assertEquals("", MediaParamMap.get("absent"));

        // K3_MAJIA is set only after the first init. is_majia stays 0, which shows that a second
        // init leaves the filled values alone.
        metaData.putBoolean("K3_MAJIA", true);
        MediaParamMap.init(activity);
        assertEquals(0, MediaParamMap.get("is_majia"));
    }

    @Test
    public void deployIdReplacesTheChannelIdAndEmptyValuesAreEncodedAsNone() {
        // When K3_DEPLOY_ID is present it replaces channel_id. It is read as an int and stored as
        // its decimal string, so 20240101 becomes "20240101".
        metaData.putInt("K3_DEPLOY_ID", 20240101);
        MediaParamMap.init(activity);
        assertEquals("20240101", MediaParamMap.get("channel_id"));
        assertEquals("none", MediaParamMap.encode(""));
        // Form encoding as URLEncoder does it: the space becomes + and the slash becomes %2F.
        assertEquals("a+b%2Fc", MediaParamMap.encode("a b/c"));
    }
}
