/*
 * Drives the Agent singleton and reads back what it sends to the game. Every callback arrives as a
 * JSON string in a Message on the handler set in setUp, which parses it and queues it in events.
 * Each test triggers an Agent call and idles the main looper so posted messages are delivered. It
 * then checks the event as name, code and data, together with the calls ThinkingDataPlugin
 * recorded. setUp resets the static mAgent and the plugin's call list so each test starts with a
 * new Agent, then wires it to the application, the activity and the handler.
 */
package com.lormetra.sdkAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.draritro.component.tools.view.K3ResUtils;
import cn.draritro.gamesdk.plugin.thinkingdata.ThinkingDataPlugin;

/**
 * Drives Agent as the game does; with no Agent meta-data it loads com.lormetra.kkk.MainAgent.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    private Activity activity;
    private Agent agent;
    private final List<JSONObject> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Nulling the static mAgent lets singleton create a new Agent for this test, so no state
        // carries over from an earlier one.
        Field field = Agent.class.getDeclaredField("mAgent");
        field.setAccessible(true);
        field.set(null, null);
        ThinkingDataPlugin.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        agent = Agent.singleton();
        agent.applicationAttachBaseContext(activity.getApplication(), activity.getApplication());
        agent.setContext(activity, activity);
        agent.setSDKHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // A message whose obj is not JSON fails the test from inside the looper
                    // instead of being silently dropped.
                    events.add(new JSONObject((String) msg.obj));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** The only event since the last call, as event name, code and data. */
    private String event() throws Exception {
        // Idles first because callbacks are posted to the main looper, then requires exactly one
        // queued event. An event with empty params yields only its name. Otherwise params is
        // itself a JSON string holding code and data, flattened as in initCallback 0 official.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        JSONObject event = events.remove(0);
        if (event.getString("params").isEmpty()) {
            return event.getString("event");
        }
        JSONObject params = new JSONObject(event.getString("params"));
        return event.getString("event") + " " + params.get("code") + " " + params.get("data");
    }

    private void click(Dialog dialog, String name) {
        dialog.findViewById(K3ResUtils.getViewId(activity, name, "id")).performClick();
    }

    @Test
    public void initReportsTheChannel() throws Exception {
        agent.SDKinit();
        assertEquals("initCallback 0 official", event());
    }

    @Test
    public void loginKeepsTheGuestUntilLogout() throws Exception {
        agent.login();
        String first = event();
        // A guest login reports uid guest_ followed by word characters. A second login with no
        // logout must return the same event.
        assertTrue(first, first.matches("loginCallback 0 \\{\"uid\":\"guest_\\w+\"\\}"));
        agent.login();
        assertEquals(first, event());
        String uid = new JSONObject(first.substring("loginCallback 0 ".length())).getString("uid");
        // Each login passes the uid to the plugin and then calls onEventLoginSuc, so two logins
        // give four calls.
        assertEquals(List.of("login " + uid, "onEventLoginSuc", "login " + uid, "onEventLoginSuc"), ThinkingDataPlugin.calls);

        // reLogin first queues logoutCallback, which is removed here, and then a new login whose
        // guest uid differs. It also tells the plugin to log out.
        agent.reLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("logoutCallback", events.get(0).getString("event"));
        events.remove(0);
        assertNotEquals(first, event());
        assertTrue(ThinkingDataPlugin.calls.contains("logout"));
    }

    @Test
    public void chargeIsLoggedUnpaid() throws Exception {
        // Charging sends the game no callback. It only logs the order under the K3Logger tag, with
        // the line ending in paid=false.
        agent.charge(new JSONObject().put("order", "o1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("K3Logger").stream().anyMatch(l -> l.msg.contains("o1") && l.msg.endsWith("paid=false")));
    }

    @Test
    public void agreementReportsAgreeOrRefuse() throws Exception {
        agent.showAgreementView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(K3ResUtils.getViewId(activity, "kkk_fuse_yinsi_wv", "id"));
        // The agreement page loads with a=1, theme and os appended, the same decoration
        // PrivacyDialog gives web addresses.
        assertEquals("http://localhost/agreement.html?a=1&theme=dark&os=1", shadowOf(page).getLastLoadedUrl());
        click(dialog, "kkk_fuse_dialog_btn_right");
        // Agreeing reports code 0 with data agree and fires onEventAgreeYinSi on the plugin.
        assertEquals("agreementCallback 0 agree", event());
        assertEquals(List.of("onEventAgreeYinSi"), ThinkingDataPlugin.calls);

        agent.showAgreementView();
        // Refusing, then confirming the refusal in the ConfirmDialog's left button, reports code 1
        // with data refuse.
        click(ShadowDialog.getLatestDialog(), "kkk_fuse_dialog_btn_let");
        click(ShadowDialog.getLatestDialog(), "kkk_fuse_dialog_btn_left");
        assertEquals("agreementCallback 1 refuse", event());
    }

    @Test
    public void openPrivacyShowsThePageToReadOnly() throws Exception {
        // isPrivacy 1 opens the privacy page and 0 the agreement page, both read-only. Closing
        // them sends no callback, as the empty queue afterwards shows.
        for (int isPrivacy : new int[] {1, 0}) {
            agent.openPrivacy(isPrivacy);
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView page = dialog.findViewById(K3ResUtils.getViewId(activity, "kkk_fuse_yinsi_wv", "id"));
            assertEquals(isPrivacy == 1 ? "http://localhost/privacy.html?a=1&theme=dark&os=1"
                    : "http://localhost/agreement.html?a=1&theme=dark&os=1", shadowOf(page).getLastLoadedUrl());
            click(dialog, "kkk_fuse_btn_i_know");
            assertFalse(dialog.isShowing());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void netStateDirectionAndPlatformAnswers() throws Exception {
        agent.checkNetState();
        // The test environment's active network is expected to be mobile.
        assertEquals("netStateCallback 0 mobile", event());
        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        agent.onConfigurationChanged(landscape);
        // Code 0 with data 2, the value of Configuration.ORIENTATION_LANDSCAPE, passed through as
        // given.
        assertEquals("directionCallback 0 2", event());
        agent.checkBindPhone();
        assertEquals("bindPhoneCallback 0 false", event());
        agent.checkUserInfo(new JSONObject());
        assertEquals("realNameCallback 0 false", event());
        agent.checkAgreementAge();
        assertEquals("adultCallback 0 false", event());
        // Features this Agent does not provide answer with code 1 and not available.
        agent.openTapTap(new JSONObject());
        assertEquals("openTapTapCallback 1 not available", event());
        agent.showWeChatShare(new JSONObject());
        assertEquals("shareCallback 1 not available", event());
        // The plain getters return 0. onKeyDown returns false for a back press, so the key is not
        // consumed.
        assertEquals(0, agent.getUserAge());
        assertEquals(0, agent.checkForumEnable());
        assertFalse(agent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void audioPermissionIsAskedForUntilGranted() throws Exception {
        // Without the permission, the call reports false and requests RECORD_AUDIO, and the plugin
        // is told nothing.
        agent.reqAudioPermision();
        assertEquals("audioPermisionCallback 0 false", event());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ThinkingDataPlugin.calls.isEmpty());

        // Once the permission is granted, the same call reports true and fires onEventPermGranted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        agent.reqAudioPermision();
        assertEquals("audioPermisionCallback 0 true", event());
        assertEquals(List.of("onEventPermGranted"), ThinkingDataPlugin.calls);
    }

    @Test
    public void exitGameFinishesTheActivity() {
        // exitGame finishes the activity that was handed to setContext.
        agent.exitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardSendsCharactersEnterAndDelete() throws Exception {
        agent.showKeyboard();
        // testView is the field the keyboard edits; its input connection plays the IME here.
        InputConnection keyboard = agent.testView.onCreateInputConnection(new EditorInfo());
        // Committed text arrives as one softInputCharData event.
        keyboard.commitText("ab", 1);
        assertEquals("softInputCharData", events(1).get(0).getString("event"));
        // Four inputs (enter, a one-character delete from the IME, and a DEL down and up) give
        // three events: enter, then del twice. One of the delete inputs therefore sends nothing.
        keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        keyboard.deleteSurroundingText(1, 0);
        keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        List<JSONObject> keys = events(3);
        assertEquals("enter", keys.get(0).getString("params"));
        assertEquals("del", keys.get(1).getString("params"));
        assertEquals("del", keys.get(2).getString("params"));
    }

    /**
     * Like event, but for a known count: idles, checks the count, then returns every queued event
     * and empties the queue.
     */
    private List<JSONObject> events(int count) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, events.size());
        List<JSONObject> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }
}
