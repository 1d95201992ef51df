/*
 * Shows an agreement page in a WebView inside a dialog that only its buttons can close, and
 * reports the choice through PrivacyListener. showPrivacy appends query parameters to non-file
 * URLs, then builds and shows the dialog. initDialog sizes the window, picks backgrounds by the
 * flag and wires the buttons. Close, "know" and agree each dismiss and call onAccept. Refuse opens
 * a ConfirmDialog whose buttons dismiss both dialogs, with positive leading to onAccept and
 * negative to onRefuse. Non-file pages get a script bridge, and their off-origin links open
 * outside the WebView.
 */
package cn.draritro.gamesdk.fuse.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.draritro.component.tools.log.K3Logger;
import cn.draritro.component.tools.view.K3ResUtils;
import cn.draritro.gamesdk.base.util.MetaDataUtil;

public class PrivacyDialog extends Dialog {
    /**
     * A new ConfirmDialog is created on each refuse click; the field lets its listeners dismiss
     * it.
     */
    private ConfirmDialog confirmDialog;
    private Context context;

    // 定义回调接口
    public interface PrivacyListener {
        void onAccept();
        void onRefuse();
    }

    public static void showPrivacy(Context context, String title, String url, boolean showConfirm, PrivacyListener privacyListener) {
        // With a null URL nothing is shown and the listener is never called.
        if (url == null) {
            K3Logger.e("YinSiDialog url is null");
            return;
        }
        boolean maJiaFlag = MetaDataUtil.getMaJiaFlag(context);
        String finalUrl = url;
        //不以file:开头
        if (!url.startsWith("file:")) {
            // The placeholder query makes the '&' pieces below valid. Example: with no '?' and the
            // flag false, ?a=1&theme=dark&os=1 is appended; with an existing query, only
            // &theme=dark&os=1 is.
            if (!url.contains("?")) {
                finalUrl += "?a=1";
            }

            if (!maJiaFlag) {
                finalUrl += "&theme=dark";
            }

            //加个系统标志
            finalUrl += "&os=1";
        }


        K3Logger.d("YinSiDialog webview loadUrl : " + finalUrl);

        // The final URL and the flag are passed on so the dialog does not read them again.
        PrivacyDialog privacyDialog = new PrivacyDialog(context, title, finalUrl, showConfirm, privacyListener, maJiaFlag);
        privacyDialog.show();

    }

    public PrivacyDialog(Context context, String title, String url, boolean showConfirm, PrivacyListener privacyListener, boolean maJiaFlag) {
        super(context);
        initDialog(context, title, url, showConfirm, privacyListener, maJiaFlag);
    }

    public int getResId(Context context, String id, String type) {
        return K3ResUtils.getViewId(context, id, type);
    }

    /**
     * Scheme and host compare case-insensitively and the port exactly; a null scheme or host is
     * never same-origin. Uri.getPort returns -1 without an explicit port, so an implicit and an
     * explicit default port differ.
     */
    private static boolean isSameOrigin(Uri base, Uri target) {
        return base.getScheme() != null && target.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && target.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }


    private void initDialog(Context context, String title, String url, boolean showConfirm, PrivacyListener privacyListener, boolean maJiaFlag) {
        this.context = context;
        Window window = getWindow();

        window.setBackgroundDrawable(new BitmapDrawable());
        // Must come before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither back nor outside touches close the dialog; only its buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(getResId(context,"kkk_fuse_yinsi_dialog", "layout"), null);

        setContentView(view);

        // The context must be an Activity; otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        int dialogOrient = context.getResources().getConfiguration().orientation;

        // The integer division happens first. Example: portrait width 1080 gives 1080/8 = 135,
        // times 7 = 945. Landscape uses 5/8 of the width and 4/5 of the height.
        if (dialogOrient == Configuration.ORIENTATION_PORTRAIT) {//手机竖屏
            p.width = d.getWidth() / 8 * 7;
        } else {
            p.height = d.getHeight() / 5 * 4;
            p.width = d.getWidth() / 8 * 5;
        }
        window.setAttributes(p);

        WebView webView = findViewById(getResId(this.context,"kkk_fuse_yinsi_wv", "id"));
        LinearLayout dialogContainer = findViewById(getResId(this.context,"kkk_fuse_yinsi_container", "id"));
        ImageView closeBtn = findViewById(getResId(this.context,"kkk_fuse_iv_header_close", "id"));
        LinearLayout confirmLayout = findViewById(getResId(this.context,"kkk_fuse_ll_confirm", "id"));//拒绝和同意按钮
        Button iKnowBtn = findViewById(getResId(this.context,"kkk_fuse_btn_i_know", "id"));//知道了按钮
        // 拒绝
        Button refuseBtn = findViewById(getResId(this.context,"kkk_fuse_dialog_btn_let", "id"));
        // 同意
        Button agreeBtn = findViewById(getResId(this.context,"kkk_fuse_dialog_btn_right", "id"));

        TextView titleTv = findViewById(getResId(this.context,"kkk_fuse_tv_title", "id"));

        // An empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (showConfirm) {//有拒绝/同意按钮
            confirmLayout.setVisibility(View.VISIBLE);
            iKnowBtn.setVisibility(View.GONE);
        } else {//只有一个[知道了]按钮
            confirmLayout.setVisibility(View.GONE);
            iKnowBtn.setVisibility(View.VISIBLE);
        }
        // With the flag set, a white bottom background is used. Otherwise the background is
        // transparent, matching the theme=dark parameter added in showPrivacy, and only file pages
        // get a white WebView.
        if (maJiaFlag) {
            dialogContainer.setBackground(ContextCompat.getDrawable(this.context,getResId(this.context,"kkk_fuse_dialog_bg_bottom_white", "drawable")));
            webView.setBackgroundColor(Color.WHITE);
        } else {
            //透明背景
            dialogContainer.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // WebView.setBackgroundColor colours the page, not the view, so the background here is
            // the layout's ColorDrawable. Its alpha is cleared too.
            webView.getBackground().setAlpha(0);

            //以file:开头
            if (url.startsWith("file:")) {
                //设置背景为白色
                webView.setBackgroundColor(Color.WHITE);
            }
        }

        // 关闭按钮
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing counts as acceptance, the same as the "know" and agree buttons.
                dismiss();
                if (privacyListener != null) {// 同意
                    privacyListener.onAccept();
                }
            }
        });

        //知道了按钮[iKnowBtn]
        iKnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (privacyListener != null) {
                    privacyListener.onAccept();
                }
            }
        });

        // 左边按钮[拒绝]
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //这里需要弹窗二次确认
                confirmDialog = new ConfirmDialog(PrivacyDialog.this.context);
                // Refusal needs a second confirmation; only this dialog's negative button leads to
                // onRefuse.
                confirmDialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm dialog is dismissed before the privacy dialog, then the
                        // listener runs.
                        confirmDialog.dismiss();
                        dismiss();
                        if (privacyListener != null) {// 同意
                            privacyListener.onAccept();
                        }
                    }
                });
                confirmDialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        dismiss();
                        if (privacyListener != null) {// 拒绝
                            privacyListener.onRefuse();
                        }
                    }
                });
                confirmDialog.show();
            }
        });
        // 同意
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (privacyListener != null) {// 同意
                    privacyListener.onAccept();
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");//设置默认字符编码
        settings.setJavaScriptEnabled(true);// 设置webview支持javascript
        settings.setSavePassword(false);//忽略密码保存
        //不以file:开头时注入JS接口对象
        if (!url.startsWith("file:")) {
            // The bridge object is exposed to page scripts under the name "KKKSDK", and only for
            // non-file URLs.
            webView.addJavascriptInterface(new YinSiJavaScript(this.context), "KKKSDK");
        }
        // The same condition is kept so the navigation rule below knows whether the bridge exists.
        final boolean hasBridge = !url.startsWith("file:");
        // Parsed from the final URL; isSameOrigin reads only its scheme, host and port.
        final Uri pageUri = Uri.parse(url);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages without the bridge may navigate anywhere in the WebView. Bridged pages
                // stay in it only for same-origin targets; other targets go to an external
                // ACTION_VIEW handler.
                Uri target = Uri.parse(url);
                if (!hasBridge || isSameOrigin(pageUri, target)) {
                    view.loadUrl(url);
                    return super.shouldOverrideUrlLoading(view, url);
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, target);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    K3Logger.e("YinSiDialog open url failed : " + url);
                }
                // Returning true stops the WebView from loading the target itself, even when
                // launching the external handler failed.
                return true;
            }
        });
    }
}
