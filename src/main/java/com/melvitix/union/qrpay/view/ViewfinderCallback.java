/*
 * Forwards each candidate point reported by the ZXing decoder to its ViewfinderView, which draws
 * it on the next frame.
 */
package com.melvitix.union.qrpay.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderCallback
  implements ResultPointCallback
{
  private final ViewfinderView viewfinder;

  public ViewfinderCallback(ViewfinderView viewfinder)
  {
    this.viewfinder = viewfinder;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinder.addPossibleResultPoint(point);
  }
}
