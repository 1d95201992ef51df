/*
 * Contract for the implementation that Agent creates by reflection; the class also needs a public
 * no-argument constructor. Most of Agent's methods forward to the same-named method here, one to
 * one. Lifecycle callbacks sit beside SDK requests, some of which take JSONObject arguments. Three
 * methods return values that Agent passes back to its caller.
 */
package com.lormetra.sdkAgent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONObject;

public interface SDKInterface {
    void SDKinit();

    /**
     * Agent.setContext passes context first and activity second, the reverse of its own parameter
     * order.
     */
    void setContext(Context context, Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onPause();

    void onStop();

    void onDestroy();

    void applicationAttachBaseContext(Application app, Context base);

    void applicationOnCreate(Application app);

    void onRestart();

    void onResume();

    void onStart();

    void login();

    void logout();

    void reLogin();

    void charge(JSONObject args);

    void checkNetState();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus);

    void goGmPage();

    void checkBindPhone();

    /**
     * Agent returns this result directly, and returns false itself when there is no
     * implementation.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void openPrivacy(int isPrivacy);

    void openForumPage();

    int checkForumEnable();

    void openTapTap(JSONObject obj);

    void reqAudioPermision();

    void checkAgreementAge();

    void showAgreementView();

    void onNewIntent(Intent intent);

    int getUserAge();

    void putPlayerData(JSONObject args);

    void checkUserInfo(JSONObject args);

    void exitGame();

    void joinQQGroup();

    void showWeChatShare(JSONObject args);
}
