/*
 * Hosts the game on Android and hands every lifecycle, intent, result, configuration, focus and
 * key callback to the shared Agent. The framework's own handling always runs first, except for
 * keys, where Agent is asked first. In onCreate the activity first gives Agent itself as both
 * context and activity, plus a main-thread handler, and only then forwards onCreate. Each message
 * Agent posts to that handler is printed, with its obj, as a line going to Lua.
 */
package com.lormetra.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.lormetra.sdkAgent.Agent;

/**
 * Example: the Unity game's Activity. It forwards its lifecycle to Agent and prints each event
 * that Agent posts for Lua.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Agent.singleton().setContext(this, this);
        // A handler on the main looper runs handleMessage on the UI thread. In a Robolectric run
        // these lines appear only when the main looper is idled, as PlayGame does after each call.
        Agent.singleton().setSDKHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("Lua <- " + msg.obj);
            }
        });
        Agent.singleton().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Agent.singleton().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Agent.singleton().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Agent.singleton().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Agent.singleton().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Agent.singleton().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Agent.singleton().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Agent.singleton().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Agent.singleton().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Agent.singleton().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Agent.singleton().onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The || short-circuits: when Agent returns true the key counts as handled and
        // super.onKeyDown never runs, and when it returns false the default handling still runs.
        return Agent.singleton().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
