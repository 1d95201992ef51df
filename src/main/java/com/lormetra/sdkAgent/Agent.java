/*
 * Routes application, activity and game-script calls to a single SDKInterface implementation
 * created by reflection, and carries events from the SDK side back to the script layer. The one
 * Agent from singleton() builds the implementation on first use, taking the class name from the
 * "Agent" manifest meta-data entry. Each forwarding method does nothing, or returns 0 or false,
 * when creation failed. setContext must run before showKeyboard, because it supplies the activity,
 * context and input manager that the keyboard code uses. setSDKHandler must run before callToLua,
 * which otherwise drops its messages. The keyboard path reports typed text, Enter and Delete back
 * through callToLua.
 */
package com.lormetra.sdkAgent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.json.JSONObject;

public class Agent {
    /**
     * Process-wide instance, created on the first singleton() call and never replaced.
     */
    private static Agent mAgent = null;
    /**
     * Null until setContext runs. An implementation created earlier through getMainAgent is
     * therefore named by the default class, not the manifest entry, unless
     * createAgentInApplication supplied a context first.
     */
    private Context context = null;
    /**
     * Shared by all forwarding methods. It stays null after a failed creation, so every later call
     * retries the reflective lookup.
     */
    private SDKInterface msdkinterface = null;

    /**
     * Receives the JSON messages built by callToLua; it is set through setSDKHandler.
     */
    private Handler mSDKHandler = null;
    private Activity activity = null;

    public InputMethodManager imm = null;
    /**
     * Invisible input view, built on the first showKeyboard call and reused afterwards.
     */
    public MTestView testView = null;
    /**
     * Instantiates className through its public no-argument constructor. Any failure is logged and
     * yields null, which callers treat as having no implementation. Failures include a missing
     * class, a class that does not implement SDKInterface (ClassCastException) and a constructor
     * that throws.
     */
    private SDKInterface createAgent(String className) {
        SDKInterface agent = null;
        try {
            Class<?> clazz = Class.forName(className);
            agent = (SDKInterface) clazz.newInstance();
        } catch (Exception e) {
            Log.e("createAgent failed", e.getMessage());
            return null;
        }
        return agent;
    }

    // Reads the implementing class name from the manifest meta-data, with a default fallback
    private String getClassName(Context context, String name) {
        String className = null;
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(
                                context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares no meta-data. The resulting
                // NullPointerException is caught below, so the default name is used.
                className = appInfo.metaData.getString(name);
            } catch (Exception e) {
                Log.e("getClassName failed", e.getMessage());
            }
        } else {
            Log.e("Agent", "context == null");
        }
        // The fallback applies when context is null, when the lookup throws, or when the key is
        // absent.
        return className != null ? className : "com.lormetra.kkk.MainAgent";
    }

    /**
     * Takes its context as a parameter, so it can run from Application code before any activity
     * has called setContext. It locks the same instance as getMainAgent, so the two cannot create
     * two implementations at once. Once an implementation exists, this does nothing.
     */
    public synchronized void createAgentInApplication(Context context)
    {
        if (msdkinterface == null)
        {
            msdkinterface = createAgent(getClassName(context, "Agent"));
        }
    }

    /**
     * Creates the implementation from the stored context, which may still be null; in that case
     * getClassName returns the default class name.
     */
    private synchronized SDKInterface getMainAgent()
    {
        if (msdkinterface == null)
        {
            msdkinterface = createAgent(getClassName(context, "Agent"));
        }
        return msdkinterface;
    }

    /**
     * Static and synchronized, so threads racing on the first call still share one Agent.
     */
    public static synchronized Agent singleton() {
        if (mAgent == null) {
            mAgent = new Agent();
        }
        return mAgent;
    }

    public void SDKinit()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.SDKinit();
        }
    }

    public void applicationAttachBaseContext(Application app, Context base)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.applicationAttachBaseContext(app, base);
        }
    }

    public void applicationOnCreate(Application app)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.applicationOnCreate(app);
        }
    }

    /**
     * Packs event and json into a JSON object and posts its text to the SDK handler with what set
     * to 2. For example, callToLua("softInputEvent", "enter") posts
     * {"event":"softInputEvent","params":"enter"}, and a null json becomes an empty params string.
     * json is stored as a string value, not parsed, so a JSON payload arrives quoted inside
     * params.
     */
    public void callToLua(String event, String json)
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("event", event);
            if (null != json) {
                obj.put("params", json);
            } else {
                obj.put("params", "");
            }

            Message msg = new Message();
            msg.what = 2;
            msg.obj = obj.toString();
            // Without a handler, the message is built and then discarded, with no error reported.
            if (this.mSDKHandler != null) {
                this.mSDKHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void charge(JSONObject args)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.charge(args);
        }
    }

    public void checkAgreementAge()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.checkAgreementAge();
        }
    }

    public void checkBindPhone()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.checkBindPhone();
        }
    }

    /**
     * Returns 0 when no implementation exists, which callers cannot tell apart from the
     * implementation itself returning 0.
     */
    public int checkForumEnable()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            return agent.checkForumEnable();
        }
        return 0;
    }

    public void checkNetState()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.checkNetState();
        }
    }

    public void checkUserInfo(JSONObject args)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.checkUserInfo(args);
        }
    }

    public void exitGame()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.exitGame();
        }
    }

    /**
     * Also returns 0 when there is no implementation.
     */
    public int getUserAge()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            return agent.getUserAge();
        }
        return 0;
    }

    public void goGmPage()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.goGmPage();
        }
    }

    public void joinQQGroup()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.joinQQGroup();
        }
    }

    public void login()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.login();
        }
    }

    public void logout()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.logout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration conf)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onConfigurationChanged(conf);
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onCreate(savedInstanceState);
        }
    }

    public void onDestroy()
    {

        SDKInterface agent = getMainAgent();
        if (agent != null) {

            agent.onDestroy();
        }
    }

    /**
     * Without an implementation this returns false, reporting the key as unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            return agent.onKeyDown(keyCode, event);
        }
        return false;
    }

    public void onNewIntent(Intent intent)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onNewIntent(intent);
        }
    }

    public void onPause()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onPause();
        }
    }

    public void onRestart()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onRestart();
        }
    }

    public void onResume()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onResume();
        }
    }

    public void onStart()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onStart();
        }

    }

    public void onStop()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onStop();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.onWindowFocusChanged(hasFocus);
        }
    }

    public void openForumPage()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.openForumPage();
        }
    }

    public void openPrivacy(int isPrivacy)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.openPrivacy(isPrivacy);
        }
    }

    public void openTapTap(JSONObject args)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.openTapTap(args);
        }
    }

    public void putPlayerData(JSONObject args)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.putPlayerData(args);
        }
    }

    public void reLogin()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.reLogin();
        }
    }

    public void reqAudioPermision()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.reqAudioPermision();
        }
    }

    /**
     * Call this from the activity before showKeyboard. The fields are assigned before
     * getMainAgent, so a lazily created implementation is named from this context's manifest
     * entry. The implementation receives the two arguments in reverse order, context first.
     * context must be non-null, or the input-manager lookup below throws.
     */
    public void setContext(Activity activity, Context context)
    {
        this.context = context;
        this.activity = activity;
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.setContext(context, activity);
        }

        // Cached for showKeyboard, which skips the keyboard request while this is null.
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * callToLua discards events until this is called; passing null stops delivery again.
     */
    public void setSDKHandler(Handler handler)
    {
        this.mSDKHandler = handler;
    }

    public void showAgreementView()
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.showAgreementView();
        }
    }

    // Shows the soft keyboard through an invisible text view that forwards input to Lua
    public void showKeyboard()
    {
        // The view is built and attached only once; later calls just refocus it and request the
        // keyboard again.
        if (null == this.testView) {
            this.testView = new MTestView(context);
            // Transparent text and background with 1sp text keep the view invisible while it still
            // holds focus.
            testView.setTextColor(Color.argb(0, 255, 255, 255));
            testView.setTextSize(1.0f);
            testView.setBackgroundColor(Color.argb(0, 255, 255, 255));
            // Lets requestFocus below succeed even when the device is in touch mode.
            testView.setFocusableInTouchMode(true);

            this.testView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    // Editor actions may arrive with a null event, such as a Send action from the
                    // keyboard; those return false and are not forwarded. An Enter key-down sends
                    // "enter" to the script layer and empties the connection's buffer, and
                    // returning true marks it handled.
                    if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.e("agent", "soft input enter down");
                        callToLua(SDKEnum.softInputEvent, "enter");
                        ((MTestView)view).connection.clearEditable();
                        return true;
                    }
                    return false;
                }
            });

            // Full width and content height; FILL_PARENT is the older name of MATCH_PARENT.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Handles both hardware keys and the DEL events that MBaseInputConnection creates for
            // single-character backspaces.
            this.testView.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event){
                    Log.e("agent", "onkeylistner keycode="+keyCode);
                    // Only the key-down is forwarded, so one press (down, then up) deletes one character.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.e("agent", "soft input del down");
                        callToLua(SDKEnum.softInputEvent, "del");
                        ((MTestView)v).connection.onDelClick();
                        return true;
                    }
                    return false;
                }
            });

            // Needs the activity from setContext. The view is laid over the existing content
            // instead of replacing it.
            this.activity.addContentView(testView, layoutParams);
        }

        // Runs on every call so that the view is on top and focused before the keyboard request,
        // which targets it.
        this.testView.bringToFront();
        this.testView.requestFocus();

        if (null != this.imm) {
            Log.d("agent", "show soft input 3");
            // new Handler() binds to the calling thread's Looper, so showKeyboard must run on a
            // thread that has one, normally the UI thread.
            SoftInputResultEvent softInputResultEvent = new SoftInputResultEvent(new Handler());
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            imm.showSoftInput(this.testView, InputMethodManager.SHOW_IMPLICIT, softInputResultEvent);
        }
    }

    public void showWeChatShare(JSONObject args)
    {
        SDKInterface agent = getMainAgent();
        if (agent != null) {
            agent.showWeChatShare(args);
        }
    }
}
