/*
 * Connects the soft keyboard to the invisible input view. Committed text goes straight to the
 * script layer as softInputCharData events through Agent.callToLua rather than into a buffer. A
 * single-character backspace becomes DEL key events for the view's key listener.
 */
package com.lormetra.sdkAgent;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

public class MBaseInputConnection extends BaseInputConnection {

    /**
     * Serves as the editable buffer; commitText does not append to it.
     */
    public SpannableStringBuilder spanString = null;
    public TextView textView = null;

    public MBaseInputConnection(View view, boolean fullEditor)
    {
        super(view, fullEditor);
        spanString = new SpannableStringBuilder();
        this.textView = (TextView)view;
    }

    @Override
    public Editable getEditable() {
        return spanString;
    }
    /**
     * Each commit forwards its text as it stands; for example, committing "ab" sends params "ab".
     * Returning true tells the keyboard the text was accepted.
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        Agent.singleton().callToLua(SDKEnum.softInputCharData, text.toString());
        Log.d("Nirvana", "spanString="+spanString.toString());
        return true;
    }

    // A single backspace is turned into DEL key events so the key listener handles it
    @Override
    public boolean deleteSurroundingText(int before, int after) {

        Log.e("Nirvana","deleteSurroundingText b="+before + " a=" +after);
        if (before == 1 && after == 0) {
            return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        return super.deleteSurroundingText(before, after);
    }

    public void onDelClick() {
    }

    public void clearEditable() {
    }
}
