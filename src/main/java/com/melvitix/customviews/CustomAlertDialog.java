/*
 * Shows a two-button dialog that the user cannot cancel, configured from CustomAlertDialogBuilder.
 * The constructor copies the builder's texts and listener and looks up the default display.
 * onCreate then inflates the layout, finds and sizes the views in initViews, and fills their texts
 * in setupTexts. Pressing a button dismisses the dialog first and then calls the listener method
 * that matches the button's id.
 */
package com.melvitix.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldalia.mobilebank.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Display display;

    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView contentView;
    private Button leftButton;
    private Button rightButton;
    private String title;
    private String content;
    private String leftText;
    private String rightText;
    private OnDialogButtonListener listener;

    public CustomAlertDialog(Context context, CustomAlertDialogBuilder builder) {
        super(context, R.style.AlertDialogStyle);
        // The stored context comes from the builder, while the theme and the window-manager lookup
        // use the constructor argument; create() passes the builder's own context, so the two
        // match there.
        this.context = builder.context;
        this.title = builder.title;
        this.content = builder.content;
        this.leftText = builder.leftText;
        this.rightText = builder.rightText;
        this.listener = builder.listener;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.llRoot);

        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);

        leftButton = (Button) findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(this);

        // 定义Dialog布局和参数
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Width is 85% of the display width, truncated to int, so a 1080 px display gives 918 px;
        // height wraps the content.
        rootLayout.setLayoutParams(rootLayoutParams);

        setCanceledOnTouchOutside(false);
        // With both turned off, neither the back key nor a touch outside the dialog closes it, so
        // only the two buttons dismiss it.
        setCancelable(false);
    }

    private void setupTexts() {
        // A null or empty title or button label falls back to a fixed default label, and missing
        // content becomes an empty string.
        titleView.setText(TextUtils.isEmpty(title) ? "提示" : title);
        contentView.setText(TextUtils.isEmpty(content) ? "" : content);
        leftButton.setText(TextUtils.isEmpty(leftText) ? "取消" : leftText);
        rightButton.setText(TextUtils.isEmpty(rightText) ? "确定" : rightText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Dismissal comes before the callback and happens whether or not a listener is set, so a
        // null listener just closes the dialog.
        dismiss();

        if (id == R.id.btn_left) {
            if (listener != null) listener.onLeftClick();
        } else if (id == R.id.btn_right) {
            if (listener != null) listener.onRightClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_permission);

        // initViews must run after setContentView, because its findViewById calls search the
        // inflated layout.
        initViews();
        setupTexts();
    }

}
