/*
 * Builds and shows a custom dialog from the view_alertdialog layout. createView inflates the
 * layout, hides every part and creates the Dialog. The setters then fill in text, attach listeners
 * and record which parts were set in the has* flags. show calls updateVisibility, which reveals
 * only the flagged parts and picks the button backgrounds, then shows the dialog. createView must
 * run before any setter or show, because they all use the views and the dialog it creates. Each
 * setter returns this, so calls can be chained.
 */
package com.melvitix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldalia.mobilebank.R;

public class AlertDialogBuilder {
    private Context context;
    private Display display;
    Dialog dialog;
    private TextView titleText;
    private TextView messageText;
    private TextView ydPrivacyText;
    private Button posButton;
    private Button negButton;
    private LinearLayout bgLayout;
    private ImageView dividerImage;
    private TextView agreementButton;
    private TextView privacyButton;
    /**
     * Only updateVisibility reads these flags, so each part stays hidden unless its flag is true
     * when show runs.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;
    private boolean hasPrivacy = false;
    private boolean hasAgreement = false;
    private boolean hasYdPrivacy = false;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();
    }

    public AlertDialogBuilder createView() {
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.view_alertdialog, null);

        this.bgLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        this.titleText = (TextView) view.findViewById(R.id.txt_title);
        // Every part starts hidden, and updateVisibility later reveals only the parts whose flags
        // were set.
        this.titleText.setVisibility(View.GONE);
        this.messageText = (TextView) view.findViewById(R.id.txt_msg);
        this.messageText.setVisibility(View.GONE);
        this.ydPrivacyText = (TextView)view.findViewById(R.id.txt_ydPrivacy);
        this.ydPrivacyText.setVisibility(View.GONE);
        this.privacyButton = (Button) view.findViewById(R.id.txt_privacy);
        this.privacyButton.setVisibility(View.GONE);
        this.agreementButton = (Button) view.findViewById(R.id.txt_agreement);
        this.agreementButton.setVisibility(View.GONE);
        this.negButton = (Button) view.findViewById(R.id.btn_neg);
        this.negButton.setVisibility(View.GONE);
        this.posButton = (Button) view.findViewById(R.id.btn_pos);
        this.posButton.setVisibility(View.GONE);
        this.dividerImage = (ImageView) view.findViewById(R.id.img_line);
        this.dividerImage.setVisibility(View.GONE);
        this.dialog = new Dialog(this.context,
                R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (this.display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT);
        // The background takes 85% of the display width. For example, a 1080 px display gives
        // (int)(1080 * 0.85) = 918 px, and the height wraps the content.
        bgLayout.setLayoutParams(layoutParams);
        return this;
    }


    public AlertDialogBuilder setTitle(String title) {
        // An empty title still counts as set, so the default title 提示 is not used in its place.
        hasTitle = true;
        if ("".equals(title)) {
            titleText.setText("");
        } else {
            titleText.setText(title);
        }
        return this;
    }


    /**
     * The privacy link is shown only for non-empty text with n other than 3, and the text is
     * wrapped in 《》, so "X" becomes 《X》. The listener is attached in every case, even when the
     * link stays hidden.
     */
    public AlertDialogBuilder setPrivacy(String privacytext, int n ,View.OnClickListener listener) {
        if ("".equals(privacytext)) {
            hasPrivacy = false;
        } else if (!"".equals(privacytext)&& n != 3)   {
            privacytext = "《" + privacytext + "》";
            privacyButton.setText(privacytext);
            hasPrivacy = true;
        } else{
            hasPrivacy = false;
        }
        privacyButton.setOnClickListener(new PrivacyClickListener(this, listener));
        return this;
    }


    /**
     * Forwards straight to the Dialog, so it needs the dialog created by createView.
     */
    public AlertDialogBuilder setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }


    /**
     * As with setTitle, an empty message still marks the message as present.
     */
    public AlertDialogBuilder setMessage(String mesage) {
        hasMessage = true;

        if ("".equals(mesage)) {
            messageText.setText("");
        } else {
            messageText.setText(mesage);
        }

        return this;
    }


    /**
     * Empty text falls back to 确定, and the caller's listener is wrapped together with this builder
     * in DismissingClickListener.
     */
    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            posButton.setText("确定");
        } else {
            posButton.setText(text);
        }

        posButton.setOnClickListener(new DismissingClickListener(this, listener));

        return this;
    }


    /**
     * Unlike setPrivacy, the agreement link is shown only when the text is non-empty and n is
     * exactly 1. Any other n hides it, but the listener is still attached.
     */
    public AlertDialogBuilder setAgreement(String agreement, int n, View.OnClickListener listener) {
        if ("".equals(agreement)) {
            hasAgreement = false;
        } else if (!"".equals(agreement) && n == 1) {
            agreement = "《" + agreement + "》";
            agreementButton.setText(agreement);
            hasAgreement = true;
        }else {
            hasAgreement =false;
        }
        // 设置点击事件
        agreementButton.setOnClickListener(new AgreementClickListener(this, listener));

        return this;
    }


    /**
     * Empty text falls back to 取消, and the caller's listener is wrapped together with this builder
     * in DismissingClickAction.
     */
    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        hasNegative = true;

        if ("".equals(text)) {
            negButton.setText("取消");
        } else {
            negButton.setText(text);
        }

        negButton.setOnClickListener(new DismissingClickAction(this, listener));

        return this;
    }

    /**
     * Runs only from show, so setter calls made after show take effect only on a later call to
     * show.
     */
    private void updateVisibility() {

        // With neither a title nor a message set, the title shows the default 提示.
        if (!hasTitle && !hasMessage) {
            titleText.setText("提示");
            titleText.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleText.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageText.setVisibility(View.VISIBLE);
        }

        if(hasYdPrivacy){
            ydPrivacyText.setVisibility(View.VISIBLE);
        }

        if(hasPrivacy){
            privacyButton.setVisibility(View.VISIBLE);
        }

        if (hasAgreement) {
            agreementButton.setVisibility(View.VISIBLE);
        }

        // When no button was set, a single 确定 button is shown with a listener built from this
        // builder alone, since there is no caller listener to wrap.
        if (!hasPositive && !hasNegative) {
            posButton.setText("确定");
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            posButton.setOnClickListener(new DismissClickListener(this));
        }

        // With both buttons set, the positive one gets the right-side background, the negative one
        // the left-side background, and the divider line between them is shown.
        if (hasPositive && hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_right_selector);

            negButton.setVisibility(View.VISIBLE);
            negButton
                    .setBackgroundResource(R.drawable.alertdialog_left_selector);

            dividerImage.setVisibility(View.VISIBLE);

        }

        // A lone button, positive here or negative below, uses the single-button background.
        if (hasPositive && !hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!hasPositive && hasNegative) {
            negButton.setVisibility(View.VISIBLE);
            negButton
                    .setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    public void show() {
        updateVisibility();
        dialog.show();
    }
}
