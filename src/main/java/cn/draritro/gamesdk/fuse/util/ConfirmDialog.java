/*
 * A modal two-button dialog built from the layout kkk_fuse_confirm_dialog, with the right button
 * as positive and the left as negative.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.draritro.component.tools.view.K3ResUtils;

/**
 * Asks once more when the privacy page is refused: the positive button agrees after all, the
 * negative one refuses.
 */
public class ConfirmDialog extends Dialog {
	private Button leftButton;
	private Button rightButton;

	public ConfirmDialog(Context context) {
		super(context);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Must come before setContentView, since Android refuses window features once content has
		// been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches don't close it, so it stays until a listener or other
		// code calls dismiss.
		setCancelable(false);
		setContentView(K3ResUtils.getViewId(context, "kkk_fuse_confirm_dialog", "layout"));
		leftButton = findViewById(K3ResUtils.getViewId(context, "kkk_fuse_dialog_btn_left", "id"));
		rightButton = findViewById(K3ResUtils.getViewId(context, "kkk_fuse_dialog_btn_right", "id"));
	}

	public void setPositiveListener(View.OnClickListener listener) {
		// Replaces any earlier listener; a click does not dismiss the dialog unless the listener
		// does.
		rightButton.setOnClickListener(listener);
	}

	public void setNegativeListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}
}
