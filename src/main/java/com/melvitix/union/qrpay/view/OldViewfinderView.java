/*
 * Draws a scanning overlay over the camera preview. It darkens everything outside the framing
 * rectangle from CameraManager2, then paints either a result bitmap inside that rectangle or a
 * thin border, a pulsing horizontal laser line through the middle and dots for candidate result
 * points. Each draw schedules a redraw of only the frame area after 100 ms, so the pulse and the
 * points animate through repeated onDraw calls. The candidate set is replaced on every frame, so a
 * point is drawn large once and then small once.
 */
package com.melvitix.union.qrpay.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.raldalia.mobilebank.R;
import com.melvitix.union.qrpay.camera.CameraManager2;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class OldViewfinderView extends View
{
  /**
   * Alpha values applied to the laser one per frame so it fades in and out; with the 100 ms redraw
   * delay the eight steps repeat about every 0.8 s.
   */
  private static final int[] PULSE_ALPHAS = {
          0, 64, 128, 192, 255, 192, 128, 64
  };

  private final Paint paint;
  private Bitmap resultBitmap;
  private final int maskColor;
  private final int resultColor;
  private final int frameColor;
  private final int laserColor;
  private final int pointColor;
  /**
   * Index into PULSE_ALPHAS for the next frame, kept within 0..7 by the modulo in onDraw.
   */
  private int pulseIndex;
  private Collection<ResultPoint> possiblePoints;
  /**
   * Points drawn as large dots in the previous frame and redrawn faintly in this one; null when
   * the previous frame had none.
   */
  private Collection<ResultPoint> lastPoints;

  public OldViewfinderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    
    paint = new Paint(); //创建画笔
    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    frameColor = resources.getColor(R.color.viewfinder_frame);
    laserColor = resources.getColor(R.color.viewfinder_laser);
    pointColor = resources.getColor(R.color.possible_result_points);
    pulseIndex = 0;
    possiblePoints = new HashSet(5);
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    // With no framing rectangle nothing is drawn and no redraw is scheduled, so the animation
    // waits for another invalidate.
    Rect frame = CameraManager2.get().getFramingRect();
    if (frame == null) { return;
    }
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    // The four rectangles tile the area outside the frame: a top band, a left strip, a right strip
    // and a bottom band. The +1 treats the frame's right and bottom edges as inside.
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    canvas.drawRect(0.0F, 0.0F, width, frame.top, paint);
    canvas.drawRect(0.0F, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0.0F, frame.bottom + 1, width, height, paint);
    if (this.resultBitmap != null)
    {
      // Resets opacity so the bitmap is not drawn with an alpha left over from an earlier step.
      this.paint.setAlpha(255);
      canvas.drawBitmap(this.resultBitmap, frame.left, frame.top, this.paint);
    }
    else
    {
      // 绘制摄像头的取景框
      paint.setColor(frameColor);
      // The border is two pixels thick, drawn as top, left, right and bottom strips.
      canvas.drawRect(frame.left, frame.top, frame.right + 1,frame.top + 2, this.paint);
      canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,frame.bottom - 1, this.paint);
      canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,frame.bottom - 1, this.paint);
      canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,frame.bottom + 1, this.paint);

      // 绘制激光扫描线
      paint.setColor(laserColor);
      // setAlpha after setColor replaces only the alpha, so the laser keeps its hue while it
      // pulses.
      paint.setAlpha(PULSE_ALPHAS[pulseIndex]);
      pulseIndex = ((pulseIndex + 1) % PULSE_ALPHAS.length);
      // The line is three pixels tall around the vertical midpoint; e.g. top 100 and height 200
      // give middle 200 and rows 199 to 201.
      int middle = frame.height() / 2 + frame.top;
      canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

      Collection<ResultPoint> currentPossible = possiblePoints;
      Collection<ResultPoint> currentLast = lastPoints;
      if (currentPossible.isEmpty()) {
        lastPoints = null;
      } else {
    	// Swapping in an empty set makes this frame's points next frame's lastPoints. They get one
    	// faint redraw before they are dropped.
    	possiblePoints = new HashSet(5);
        lastPoints = currentPossible;
        paint.setAlpha(255);
        paint.setColor(pointColor);
        Iterator pt = currentPossible.iterator();
        while (pt.hasNext()) {  
          ResultPoint point = (ResultPoint)pt.next();
          // Point coordinates are offset by the frame's top-left corner, so they are relative to
          // the frame.
          canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0F, paint);
        }
      }
      if (currentLast != null)
      {
        paint.setAlpha(127);
        paint.setColor(pointColor);
        Iterator it2 = currentLast.iterator();
        while (it2.hasNext()) {  
            ResultPoint point = (ResultPoint)it2.next();
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0F, paint);
        }
      }
     // Only the frame area is invalidated, so the mask outside is repainted only when something
     // else invalidates the whole view.
     postInvalidateDelayed(100L, frame.left, frame.top, frame.right, frame.bottom);
    }
  }

}
