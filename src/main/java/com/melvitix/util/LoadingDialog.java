/*
 * A full-screen, non-cancellable dialog showing an animated GIF and a message. The constructor
 * builds the view and the dialog once. Each show updates the text and the status bar handling, and
 * dismiss hides the dialog.
 */
package com.melvitix.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raldalia.mobilebank.R;

public class LoadingDialog {
  public Activity activity;
  public Dialog dialog;
  public ImageView loadingImage;
  public TextView messageView;
  /**
   * Holds the last value returned by PageGrayUtil.applyGrayIfChanged and passes it back on the
   * next show; starts at 0.
   */
  public int statusBarColor = 0;
  public View view;

  public LoadingDialog(Activity paramActivity) {
    this.activity = paramActivity;
    this.view = LayoutInflater.from(paramActivity).inflate(R.layout.loading1, null);
    this.loadingImage = ((ImageView) this.view.findViewById(R.id.loading_image));
    RequestOptions localRequestOptions = new RequestOptions().skipMemoryCache(true);
    // Because the memory cache is skipped, the GIF is not reused from memory between loads.
    Glide.with(paramActivity).asGif().apply(localRequestOptions).load(Integer.valueOf(R.drawable.loading_load))
        .into(this.loadingImage);
    this.messageView = ((TextView) this.view.findViewById(R.id.msg));
    this.dialog = new Dialog(paramActivity, R.style.DialogTheme);
    this.dialog.setCancelable(false);
    this.dialog.setCanceledOnTouchOutside(false);
    this.dialog.setContentView(this.view);
    // -1 is MATCH_PARENT for both width and height.
    this.dialog.getWindow().setLayout(-1, -1);
  }

  public void dismiss() {
    this.dialog.dismiss();
  }

  public void show(String paramString) {
    this.messageView.setText(paramString);
    Window localWindow = this.dialog.getWindow();
    this.statusBarColor = PageGrayUtil.applyGrayIfChanged(this.activity, localWindow, this.statusBarColor);
    // Calling show while the dialog is already visible only changes the message.
    if (!this.dialog.isShowing()) {
      this.dialog.show();
    }
  }
}
