/*
 * A TextView that always reports itself as focused and as a text editor, so the soft keyboard
 * attaches to it. It hands each keyboard an MBaseInputConnection, which Agent's listeners reach
 * through connection.
 */
package com.lormetra.sdkAgent;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

public class MTestView extends TextView{

    public MTestView(Context context) {
        super(context);
        this.context = context;
    }
    private Context context = null;
    public MBaseInputConnection connection = null;
    @Override
    public boolean isFocused() {
        return true;
    }

	@Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // Replaced on every new keyboard connection, and null until the first one is made.
        connection = new MBaseInputConnection(this, true);
        return connection;
    }
}
