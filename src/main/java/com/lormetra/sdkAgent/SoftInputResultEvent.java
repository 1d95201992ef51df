/*
 * Logs the code the input method manager sends back after a request to show the keyboard.
 */
package com.lormetra.sdkAgent;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * Receives whether showSoftInput in Agent.showKeyboard showed the keyboard.
 */
public class SoftInputResultEvent extends ResultReceiver {

    public SoftInputResultEvent(Handler handler) {
        // The handler decides which thread onReceiveResult runs on.
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("agent", "soft input result=" + resultCode);
    }
}
