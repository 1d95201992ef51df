/*
 * Gives Agent the application's earliest hooks: attachBaseContext first creates the agent from the
 * base context and then forwards the attach, and onCreate forwards once the application exists.
 */
package com.lormetra.example;

import android.app.Application;
import android.content.Context;

import com.lormetra.sdkAgent.Agent;

/**
 * Example: the Unity game's Application, forwarding to Agent.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Agent.singleton().createAgentInApplication(base);
        Agent.singleton().applicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Agent.singleton().applicationOnCreate(this);
    }
}
