/*
 * Builds confirm and privacy dialogs on the platform AlertDialog. Their button and link clicks go
 * to whatever listener the shared instance holds at click time. showWithButtons shows the dialog
 * and then swaps both button handlers, so closing the dialog is up to the listener. The privacy
 * text turns its two bracketed titles into LinkSpans, which call back only when the listener is an
 * Extends one. A listener set for one dialog stays in place, and later dialogs notify it too,
 * until it is replaced.
 */
package com.alsania.peisong.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 确认对话框和隐私政策对话框. One shared instance with one listener: callers set it after show…,
 * so every click reads the field when it happens. The buttons never dismiss the dialog
 * themselves; the listener decides.
 */
public class AlertDialogUtils {
    private static final String XIEYI = "《用户协议》";
    private static final String YINSI = "《隐私政策》";
    /**
     * Must contain XIEYI and YINSI verbatim. showPrivacy finds the link ranges with indexOf, and a
     * missing title would give −1 and make setSpan throw.
     */
    private static final String YINSI_TEXT = "欢迎使用本应用！我们非常重视您的个人信息和隐私保护。"
            + "在使用前，请您仔细阅读并充分理解" + XIEYI + "和" + YINSI + "的全部内容。"
            + "点击“同意”即表示您已阅读并同意上述协议，我们将严格按照其约定保护您的个人信息。";

    private static AlertDialogUtils instance;

    // Holds either kind: setting one replaces the other.
    private OnButtonClickListener listener;

    private AlertDialogUtils() {
    }

    /**
     * synchronized so two threads cannot create two instances; after that every caller shares the
     * same listener field.
     */
    public static synchronized AlertDialogUtils getInstance() {
        if (instance == null) {
            instance = new AlertDialogUtils();
        }
        return instance;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only a listener set through here answers taps on the two links.
     */
    public void setOnButtonClickListenerExtends(OnButtonClickListenerExtends listener) {
        this.listener = listener;
    }

    public void showConfirmDialog(Context context, String title, String message) {
        showConfirmDialog(context, title, message, "确定");
    }

    public void showConfirmDialog(Context context, String title, String message, String positiveText) {
        // Both buttons start with null handlers, and the listener is handed a dialog that stays
        // open until it calls dismiss.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, null)
                .setNegativeButton("取消", null)
                .create();
        showWithButtons(dialog);
    }

    // 登录、注册时的隐私对话框
    public void showYinSiDialog(Activity activity) {
        showPrivacy(activity, true);
    }

    // 首次启动的隐私对话框: Back and an outside tap do not close it
    public void showFirstStartYinSiDialog(Activity activity) {
        showPrivacy(activity, false);
    }

    private void showPrivacy(Activity activity, boolean cancelable) {
        SpannableStringBuilder text = new SpannableStringBuilder(YINSI_TEXT);
        // Index of the 《 that opens the title; the span covers the title including both brackets.
        int xieyi = YINSI_TEXT.indexOf(XIEYI);
        text.setSpan(new LinkSpan(true), xieyi, xieyi + XIEYI.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int yinsi = YINSI_TEXT.indexOf(YINSI);
        text.setSpan(new LinkSpan(false), yinsi, yinsi + YINSI.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvContent = new TextView(activity);
        int padding = Utils.getDimensFromDip(activity, 20);
        tvContent.setPadding(padding, padding, padding, 0);
        tvContent.setText(text);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans; the
        // transparent highlight hides the tap colouring.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议和隐私政策")
                .setView(tvContent)
                .setPositiveButton("同意", null)
                .setNegativeButton("不同意", null)
                .setCancelable(cancelable)
                .create();
        // With cancelable true, this also lets an outside tap close the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        showWithButtons(dialog);
    }

    /**
     * The buttons exist only after show(); their listeners are replaced so a click no longer
     * dismisses the dialog. There is no input field, so input is null.
     */
    private void showWithButtons(final AlertDialog dialog) {
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (listener != null) {
                listener.onPositiveButtonClick(dialog, null);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            if (listener != null) {
                listener.onNegativeButtonClick(dialog);
            }
        });
    }

    // 《用户协议》 / 《隐私政策》 链接; only an Extends listener hears them
    private class LinkSpan extends ClickableSpan {
        private final boolean xieyi;

        LinkSpan(boolean xieyi) {
            this.xieyi = xieyi;
        }

        @Override
        public void onClick(View widget) {
            // A plain OnButtonClickListener ignores link taps, and the instanceof test also skips
            // a null listener.
            if (listener instanceof OnButtonClickListenerExtends) {
                OnButtonClickListenerExtends l = (OnButtonClickListenerExtends) listener;
                if (xieyi) {
                    l.onXieYiClick();
                } else {
                    l.onYinSiClick();
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link colour without underline, applied each time the span is drawn.
            ds.setColor(Color.parseColor("#3590F6"));
            ds.setUnderlineText(false);
        }
    }

    public interface OnButtonClickListener {
        // input: text of an input field; null here, as these dialogs have none
        void onPositiveButtonClick(AlertDialog dialog, String input);

        void onNegativeButtonClick(AlertDialog dialog);
    }

    public interface OnButtonClickListenerExtends extends OnButtonClickListener {
        /**
         * Called on a tap of 《用户协议》, and onYinSiClick on 《隐私政策》; the dialog stays open in both
         * cases.
         */
        void onXieYiClick();

        void onYinSiClick();
    }
}
