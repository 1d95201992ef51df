/*
 * Drives the whole game flow in a Robolectric run, acting as Lua, the player and the keyboard.
 * Each step goes through lua, which prints the call, runs it on the test thread and then drains
 * the main looper. That way every answer Agent posts to GameActivity's handler prints before the
 * next step starts.
 */
package com.lormetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.draritro.component.tools.view.K3ResUtils;
import com.lormetra.sdkAgent.Agent;

/**
 * Example, not a test: Robolectric hosts the game, and this plays the part of its Lua, its player
 * and the keyboard. Run it with: mvn -q test -Dtest=PlayGame
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class PlayGame {

    private static void lua(String call, Runnable sdkCall) {
        System.out.println("Lua -> " + call);
        sdkCall.run();
        // Robolectric's main looper runs posted messages only when told to, so this flushes the
        // answers of this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        // setup() runs create, start, post-create and resume and makes the activity visible, and
        // the focus change reaches Agent through onWindowFocusChanged.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true).get();
        Agent agent = Agent.singleton();

        lua("SDKinit", agent::SDKinit);
        lua("login", agent::login);
        lua("checkNetState", agent::checkNetState);
        lua("showAgreementView", () -> {
            agent.showAgreementView();
            System.out.println("player taps agree");
            ShadowDialog.getLatestDialog()
                    .findViewById(K3ResUtils.getViewId(game, "kkk_fuse_dialog_btn_right", "id")).performClick();
        });
        lua("showKeyboard", () -> {
            agent.showKeyboard();
            System.out.println("keyboard types \"hi\", enter, then delete");
            // The connection is taken straight from Agent's testView, so the typed text goes to
            // that view without a real input method.
            InputConnection keyboard = agent.testView.onCreateInputConnection(new EditorInfo());
            keyboard.commitText("h", 1);
            keyboard.commitText("i", 1);
            keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // deleteSurroundingText(1, 0) removes one character before the cursor and none after
            // it.
            keyboard.deleteSurroundingText(1, 0);
        });
        lua("charge", () -> {
            try {
                agent.charge(new JSONObject().put("product_id", "gems_60").put("amount", 6));
            } catch (Exception e) {
                // JSONObject.put declares JSONException, which a Runnable can't throw, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
        });
        lua("logout", agent::logout);
    }
}
