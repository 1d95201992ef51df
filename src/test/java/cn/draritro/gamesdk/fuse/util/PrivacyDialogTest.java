/*
 * Tests PrivacyDialog.showPrivacy, which loads a policy page in a WebView dialog and reports the
 * player's choice to a PrivacyListener. Web addresses get query parameters appended, while file
 * addresses load as given. Agreeing, the read-only button and the header close all report accept.
 * Refusing instead opens a ConfirmDialog, which can end in refuse or in accept. The tests also
 * check which links stay inside the WebView and which leave for a browser, and how the K3_MAJIA
 * flag changes the URL and background.
 */
package cn.draritro.gamesdk.fuse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.draritro.component.tools.view.K3ResUtils;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {
    private Activity activity;
    /**
     * Records listener calls in order, so a test can assert both which answers came and how many.
     */
    private final List<String> answers = new ArrayList<>();
    private final PrivacyDialog.PrivacyListener listener = new PrivacyDialog.PrivacyListener() {
        @Override
        public void onAccept() {
            answers.add("accept");
        }

        @Override
        public void onRefuse() {
            answers.add("refuse");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog show(String url, boolean showConfirm) {
        PrivacyDialog.showPrivacy(activity, "协议", url, showConfirm, listener);
        // showPrivacy returns nothing, so the dialog it opened is taken as the latest one
        // Robolectric saw.
        return ShadowDialog.getLatestDialog();
    }

    private <T extends View> T view(Dialog dialog, String name) {
        T view = dialog.findViewById(K3ResUtils.getViewId(activity, name, "id"));
        assertNotNull(name, view);
        return view;
    }

    private String loadedUrl(Dialog dialog) {
        // The URL last passed to the WebView is where the appended parameters become visible.
        return shadowOf((WebView) view(dialog, "kkk_fuse_yinsi_wv")).getLastLoadedUrl();
    }

    @Test
    public void decoratesNonFileAddresses() {
        // With no query, a=1 comes first after ?, then theme and os. When the address already has
        // a query such as v=2, a=1 is not added and theme and os follow it. File addresses are
        // left unchanged.
        assertEquals("http://localhost/p.html?a=1&theme=dark&os=1", loadedUrl(show("http://localhost/p.html", true)));
        assertEquals("http://localhost/p.html?v=2&theme=dark&os=1", loadedUrl(show("http://localhost/p.html?v=2", true)));
        assertEquals("file:///android_asset/p.html", loadedUrl(show("file:///android_asset/p.html", true)));
        // A null address must open no dialog, so the count of shown dialogs does not change.
        int shown = ShadowDialog.getShownDialogs().size();
        PrivacyDialog.showPrivacy(activity, "协议", null, true, listener);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // With K3_MAJIA set, the theme parameter is dropped from the URL and the container gets a
        // bitmap background.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("K3_MAJIA", true);
        Dialog maJia = show("http://localhost/p.html", true);
        assertEquals("http://localhost/p.html?a=1&os=1", loadedUrl(maJia));
        assertTrue(view(maJia, "kkk_fuse_yinsi_container").getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void agreeAndCloseAccept() {
        Dialog dialog = show("http://localhost/p.html", true);
        // With showConfirm true, the agree and refuse row shows and the single acknowledge button
        // hides.
        assertEquals(View.VISIBLE, view(dialog, "kkk_fuse_ll_confirm").getVisibility());
        assertEquals(View.GONE, view(dialog, "kkk_fuse_btn_i_know").getVisibility());
        view(dialog, "kkk_fuse_dialog_btn_right").performClick();
        assertFalse(dialog.isShowing());

        // With showConfirm false, only the acknowledge button shows. It and the header close each
        // report accept, which together with the agree click gives three accepts.
        Dialog readOnly = show("http://localhost/p.html", false);
        assertEquals(View.GONE, view(readOnly, "kkk_fuse_ll_confirm").getVisibility());
        view(readOnly, "kkk_fuse_btn_i_know").performClick();
        view(show("http://localhost/p.html", false), "kkk_fuse_iv_header_close").performClick();
        assertEquals(List.of("accept", "accept", "accept"), answers);
    }

    @Test
    public void refuseAsksAgain() {
        Dialog dialog = show("http://localhost/p.html", true);
        // The refuse button, named kkk_fuse_dialog_btn_let, does not report at once; it opens a
        // ConfirmDialog and leaves answers empty.
        view(dialog, "kkk_fuse_dialog_btn_let").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        assertTrue(answers.isEmpty());
        // The confirm's left button closes both dialogs and reports refuse. Its right button, used
        // on the second round, reports accept instead.
        view(confirm, "kkk_fuse_dialog_btn_left").performClick();
        assertFalse(confirm.isShowing());
        assertFalse(dialog.isShowing());

        Dialog again = show("http://localhost/p.html", true);
        view(again, "kkk_fuse_dialog_btn_let").performClick();
        view(ShadowDialog.getLatestDialog(), "kkk_fuse_dialog_btn_right").performClick();
        assertEquals(List.of("refuse", "accept"), answers);
    }

    @Test
    public void sameOriginLinksStayAndOthersOpenOutside() {
        WebView web = view(show("http://localhost/p.html", true), "kkk_fuse_yinsi_wv");
        // Pages loaded from a web address get a KKKSDK JavaScript interface; file pages get none,
        // as checked below.
        assertNotNull(shadowOf(web).getJavascriptInterface("KKKSDK"));
        // For the same scheme and host the client returns false, so the page loads in place and no
        // activity starts.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/next.html"));
        assertEquals("http://localhost/next.html", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // For another host the client returns true and an ACTION_VIEW intent opens the address
        // outside the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/x"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/x", intent.getDataString());

        WebView local = view(show("file:///android_asset/p.html", true), "kkk_fuse_yinsi_wv");
        assertNull(shadowOf(local).getJavascriptInterface("KKKSDK"));
        // Pages loaded from a file keep every link inside: even another host's address returns
        // false and loads in the WebView.
        assertFalse(shadowOf(local).getWebViewClient().shouldOverrideUrlLoading(local, "https://example.org/x"));
        assertEquals("https://example.org/x", shadowOf(local).getLastLoadedUrl());
    }
}
