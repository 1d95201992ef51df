/*
 * Shows an update prompt built from UpdateInfo and then follows the download through its states.
 * The constructor lays out the title, the trimmed HTML content and the buttons by update type. The
 * caller wires the button listeners, then drives setProgress/setSpeed, showDownloading and
 * showFinished. A browser link opens the download URL directly. With a null info nothing is laid
 * out and the view fields stay null; only the two listener setters check for that.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.draritro.component.tools.view.K3ResUtils;
import cn.draritro.gamesdk.fuse.entity.UpdateInfo;
import cn.draritro.gamesdk.fuse.media.DataPluginManger;

public class DownloadDialog extends Dialog {
	private Context context;
	private UpdateInfo info;
	private Button leftButton;
	private Button rightButton;
	private SeekBar progressBar;
	private TextView speedText;
	private RelativeLayout downloadLayout;
	private LinearLayout webLayout;
	private View divider;


	/**
	 * Resolves a view id by resource name with type "id" against the stored context.
	 */
	private int getResId(String name) {
		return K3ResUtils.getViewId(context, name, "id");
	}

	public DownloadDialog(Context context, UpdateInfo info) {
		super(context);
		this.context = context;
		this.info = info;
		// initViews later calls setCancelable(false), so with a non-null info neither back nor an
		// outside touch closes the dialog.
		setCanceledOnTouchOutside(true);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Must precede setContentView in initViews, which the window requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		initViews(context);
	}

	private void initViews(Context context) {
		if (info == null) {
			return;
		}

		setCancelable(false);

		setContentView(K3ResUtils.getViewId(context, "kkk_fuse_down_seekbar", "layout"));

		TextView titleText = findViewById(getResId("kkk_fuse_dialog_title"));
		TextView contentText = findViewById(getResId("kkk_fuse_dialog_content"));

		titleText.setText(info.getTitle());
		// Trimmed as a Spanned, so its links stay for the movement method to open.
		Spanned content = Html.fromHtml(info.getContent());
		// Trims every char <= ' ' (spaces, newlines, controls) from both ends. Example: block tags
		// make fromHtml output end in newlines, such as "Hi\n\n", which becomes "Hi".
		int start = 0, end = content.length();
		while (start < end && content.charAt(start) <= ' ') start++;
		while (end > start && content.charAt(end - 1) <= ' ') end--;
		contentText.setText(content.subSequence(start, end));
		contentText.setMovementMethod(LinkMovementMethod.getInstance());

		speedText = findViewById(getResId("kkk_fuse_tv_downspeed"));

		TextView doToWeb = findViewById(getResId("kkk_fuse_tv_do_to_web"));
		//设置下划线
		doToWeb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//设置为浏览器打开的监听事件
		doToWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or empty URL makes the link do nothing.
				if (context == null || info == null || TextUtils.isEmpty(info.getDownloadUrl())) {
					return;
				}

				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// NEW_TASK lets the stored context start the browser even when it is not an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.parse(info.getDownloadUrl());
					intent.setData(uri);
					context.startActivity(intent);
					// Reported only after startActivity returns without throwing.
					DataPluginManger.getInstance().onEventClickDownload();

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as no app handling the URL, ends in this toast instead of
					// a crash.
					Toast.makeText(context, "打开浏览器失败", Toast.LENGTH_LONG).show();
				}
			}

		});

		progressBar = findViewById(getResId("kkk_fuse_seekbar"));
		progressBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch makes the seek bar display-only; the user cannot drag it.
				return true;
			}
		});
		leftButton = findViewById(getResId("kkk_fuse_dialog_btn_left"));
		rightButton = findViewById(getResId("kkk_fuse_dialog_btn_right"));
		downloadLayout = findViewById(getResId("kkk_fuse_rl_down"));
		// The download area and web link stay hidden until showDownloading.
		downloadLayout.setVisibility(View.GONE);
		divider = findViewById(getResId("kkk_fuse_dialog_line"));
		webLayout = findViewById(getResId("kkk_fuse_ll_do_to_web"));
		webLayout.setVisibility(View.GONE);

		// 根据更新类型设置按钮
		switch (info.getUpdateType()) {
			// Type 1 gets one button; types 2 and 3 get two; any other type keeps the layout's
			// defaults.
			case 1:
				// 只有一个按钮
				divider.setVisibility(View.GONE);
				leftButton.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText("立即更新");
				break;
			case 2:
			case 3:
				// 两个按钮
				divider.setVisibility(View.VISIBLE);
				leftButton.setVisibility(View.VISIBLE);
				rightButton.setVisibility(View.VISIBLE);
				leftButton.setText("稍后更新");
				rightButton.setText("立即更新");
				break;
			default:
				break;
		}
	}

	public void setPositiveListener(android.view.View.OnClickListener listener) {
		if (rightButton != null) {
			rightButton.setOnClickListener(listener);
		}
	}

	public void setNegativeListener(android.view.View.OnClickListener listener) {
		if (leftButton != null) {
			leftButton.setOnClickListener(listener);
		}
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * Takes bytes per second. Example: 3,500,000 gives KB=3417 and MB=3, shown as 3417/1024 =
	 * 3.34MB/S. 500,000 gives 488KB/S, and 900 gives 900B/S. The MB figure is derived from whole
	 * KB.
	 */
	public void setSpeed(long speed) {
		long base = 1024;
		long KB = speed / base;
		long MB = KB / base;
		if (KB > 0) {
			if (MB > 0) {
				float speedMB = (float) KB / base;
				speedText.setText(String.format("下载速度：%.2fMB/S", speedMB));
			} else {
				speedText.setText("下载速度：" + KB + "KB/S");
			}
		} else {
			speedText.setText("下载速度：" + speed + "B/S");
		}
	}

	public void setSpeedText(String speed) {
		speedText.setText(speed);
	}

	public void showDownloading() {
		downloadLayout.setVisibility(View.VISIBLE);
		webLayout.setVisibility(View.VISIBLE);
		// The right button is disabled so the download cannot be started again while it runs.
		leftButton.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		rightButton.setText("下载中");
		rightButton.setEnabled(false);

	}

	public void showFinished(View.OnClickListener listener) {
		speedText.setText("下载完成");
		rightButton.setText("安装");
		webLayout.setVisibility(View.GONE);
		speedText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		// Replaces any listener set through setPositiveListener and re-enables the button for
		// install.
		rightButton.setOnClickListener(listener);
		rightButton.setEnabled(true);
	}
}
