/*
 * Loads a bitmap off the UI thread and sets it as the background of a view. doInBackground takes
 * an AssetInfo, stores it in request and fetches the bitmap through BitmapCache. onPostExecute
 * then sizes the view to the request's width and height and applies the bitmap. The view is held
 * weakly, so a view that is gone by the time loading ends is skipped.
 */
package com.melvitix.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask {
  private AssetInfo request;
  private boolean fetched = false;
  /**
   * Weak so that a pending task does not keep the view, and the context it holds, from being
   * collected.
   */
  private final WeakReference<View> viewRef;

  public BitmapLoadTask(View paramView) {
    this.viewRef = new WeakReference(paramView);
  }

  private Bitmap decodeBitmap(String paramString, AssetManager paramAssetManager) {
    InputStream localInputStream = null;
    try {
      // Any exception from the cache load is logged and becomes a null result, which applyBitmap
      // ignores.
      return BitmapCache.getInstance().loadBitmap(paramString, this.request.getAssetManager());
    } catch (Exception localException) {
      Log.e(getClass().getSimpleName(), "fetchDrawable failed", localException);
    } finally {
      if (localInputStream != null) {
        try {
          localInputStream.close();
        } catch (IOException localIOException) {
          localIOException.printStackTrace();
        }
      }
    }
    return null;
  }

  protected Bitmap fetchBitmap(AssetInfo... paramVarArgs) {
    // Saved for applyBitmap, which runs after this background step and reads the target size from
    // it.
    this.request = paramVarArgs[0];
    return decodeBitmap(this.request.getName(), this.request.getAssetManager());
  }

  protected void applyBitmap(Bitmap paramBitmap) {
    // A cancelled task never changes the view.
    if (isCancelled()) {
      paramBitmap = null;
    }
    if (this.viewRef != null) {
      View localView = (View) this.viewRef.get();
      if ((localView != null) && (paramBitmap != null)) {
        paramBitmap.getWidth();
        paramBitmap.getHeight();
        // The view's existing layout params are edited in place, so the view must already have
        // them.
        ViewGroup.LayoutParams localLayoutParams = localView.getLayoutParams();
        localLayoutParams.width = this.request.getWidth();
        localLayoutParams.height = this.request.getHeight();
        localView.setLayoutParams(localLayoutParams);
        localView.setBackgroundDrawable(new BitmapDrawable(paramBitmap));
      }
    }
  }

  @Override
  protected Object doInBackground(Object... paramVarArgs) {
    return fetchBitmap((AssetInfo) paramVarArgs[0]);
  }

  @Override
  protected void onPostExecute(Object paramObject) {
    applyBitmap((Bitmap) paramObject);
  }
}
