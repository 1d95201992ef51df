/*
 * Checks the update dialog DownloadDialog across its states. The update type decides whether a
 * later button appears, and setSpeed formats bytes per second as B, KB or MB. showDownloading and
 * showFinished swap the buttons and progress views, and the web link opens the download URL in a
 * browser. Each dialog is built from an UpdateInfo (title, HTML content, URL, type) and shown at
 * once. Views are found by resource name through K3ResUtils, so a renamed layout id fails the
 * assertNotNull in view.
 */
package cn.draritro.gamesdk.fuse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.draritro.component.tools.view.K3ResUtils;
import cn.draritro.gamesdk.fuse.entity.UpdateInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private DownloadDialog open(int updateType, String url) {
        // The content is HTML. The dialog is expected to render it as styled text, so the b tag is
        // gone from the displayed string.
        DownloadDialog dialog = new DownloadDialog(activity, new UpdateInfo("新版本", "<b>修复</b>问题", url, updateType));
        dialog.show();
        return dialog;
    }

    private <T extends View> T view(DownloadDialog dialog, String name) {
        // Resolves the id by name at run time. The name doubles as the assertion message when the
        // view is absent.
        T view = dialog.findViewById(K3ResUtils.getViewId(activity, name, "id"));
        assertNotNull(name, view);
        return view;
    }

    private String text(DownloadDialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    @Test
    public void updateTypeSetsButtons() {
        DownloadDialog one = open(1, "http://localhost/a.apk");
        assertEquals("新版本", text(one, "kkk_fuse_dialog_title"));
        assertEquals("修复问题", text(one, "kkk_fuse_dialog_content"));
        // Type 1 hides the left button and its divider line, leaving only the update-now button on
        // the right.
        assertEquals(View.GONE, view(one, "kkk_fuse_dialog_btn_left").getVisibility());
        assertEquals(View.GONE, view(one, "kkk_fuse_dialog_line").getVisibility());
        assertEquals("立即更新", text(one, "kkk_fuse_dialog_btn_right"));

        // Types 2 and 3 both show the left button labelled for a later update.
        for (int type : new int[] {2, 3}) {
            DownloadDialog two = open(type, "http://localhost/a.apk");
            assertEquals(View.VISIBLE, view(two, "kkk_fuse_dialog_btn_left").getVisibility());
            assertEquals("稍后更新", text(two, "kkk_fuse_dialog_btn_left"));
        }
    }

    @Test
    public void speedIsShownInItsUnit() {
        DownloadDialog dialog = open(1, "http://localhost/a.apk");
        // Worked units: 3145728 is 3 × 1048576 and shows with two decimals as 3.00MB/S. 512000 is
        // 500 × 1024 and shows whole as 500KB/S. 500 is below 1024 and stays in bytes.
        dialog.setSpeed(3145728);
        assertEquals("下载速度：3.00MB/S", text(dialog, "kkk_fuse_tv_downspeed"));
        dialog.setSpeed(512000);
        assertEquals("下载速度：500KB/S", text(dialog, "kkk_fuse_tv_downspeed"));
        dialog.setSpeed(500);
        assertEquals("下载速度：500B/S", text(dialog, "kkk_fuse_tv_downspeed"));
    }

    @Test
    public void downloadingThenFinished() {
        DownloadDialog dialog = open(2, "http://localhost/a.apk");
        List<View> installs = new ArrayList<>();
        // While downloading, the progress area and web link show and the left button hides. The
        // right button is disabled and carries the downloading label.
        dialog.showDownloading();
        Button right = view(dialog, "kkk_fuse_dialog_btn_right");
        assertEquals(View.VISIBLE, view(dialog, "kkk_fuse_rl_down").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "kkk_fuse_ll_do_to_web").getVisibility());
        assertEquals(View.GONE, view(dialog, "kkk_fuse_dialog_btn_left").getVisibility());
        assertEquals("下载中", right.getText().toString());
        assertFalse(right.isEnabled());

        // showFinished takes the install action. Each call hands it a View, which the test
        // collects in order to count the calls.
        dialog.showFinished(installs::add);
        assertEquals("安装", right.getText().toString());
        assertTrue(right.isEnabled());
        assertEquals(View.GONE, view(dialog, "kkk_fuse_ll_do_to_web").getVisibility());
        assertEquals(View.GONE, view(dialog, "kkk_fuse_seekbar").getVisibility());
        // Clicking the re-enabled install button runs the action exactly once.
        right.performClick();
        assertEquals(1, installs.size());
    }

    @Test
    public void webLinkOpensTheDownloadInTheBrowser() {
        view(open(1, "http://localhost/a.apk"), "kkk_fuse_tv_do_to_web").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/a.apk", intent.getDataString());

        // With an empty URL the web link starts no activity.
        view(open(1, ""), "kkk_fuse_tv_do_to_web").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
