/*
 * Draws the scanning overlay over the camera preview: a mask outside the framing rectangle from
 * CameraManager2, and then either a result bitmap or corner brackets, a scan line moving down the
 * frame, a hint text and dots for candidate result points. Points arrive through
 * addPossibleResultPoint, which ViewfinderCallback calls, and onDraw consumes them by swapping the
 * set on each frame. Each draw schedules a redraw of the frame area after REFRESH_TIME ms, so the
 * animation continues until no frame is available or resultBitmap is set.
 */
package com.melvitix.union.qrpay.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.raldalia.mobilebank.R;
import com.melvitix.union.qrpay.camera.CameraManager2;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view adds the viewfinder rectangle and a mask outside it,
 *  as well as the scan line animation and result points.
 *  
 */
public final class ViewfinderView extends View
{		
	/**
	 * 刷新界面的时间
	 */
	private static final int REFRESH_TIME = 10;
    /**
     * 这么大的定点画到画布上
     */
    private int cornerLength;
    /**
     * 中间滑动的线最顶端位置
     */
	private int scanLineY;
	/**
	 * 首次绘制时记录的取景框底边
	 */
    private int frameBottom;
    /**
     * Set by the first draw that has a frame, so scanLineY starts at the frame's top only once and
     * later frames keep its position.
     */
    boolean hasStarted = false;
    
	/**
	 * 画笔对象的引用
	 */
	private Paint paint;
	
	/**
	 * 密度
	 */
	private static float density;
	

  private Bitmap resultBitmap;
  private final int maskColor;
  private final int resultColor;
  private final int frameColor;
  private final int pointColor;
  private Collection<ResultPoint> possiblePoints;
  private Collection<ResultPoint> lastPoints;

  public ViewfinderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    density = context.getResources().getDisplayMetrics().density;
  	// Corner bars are 20 dp long; e.g. density 3.0 gives 60 px.
  	cornerLength = (int) (20 * density);
  	
    paint = new Paint(); //创建画笔
    Resources resources = getResources();
    maskColor = resources.getColor(R.color.viewfinder_mask_union);
    resultColor = resources.getColor(R.color.result_view_union);
    frameColor = resources.getColor(R.color.scan_frame_color_union);
    pointColor = resources.getColor(R.color.possible_result_points);
    possiblePoints = new HashSet(5);
  }
  
  // 取消结果视图。
  public void clearResultBitmap()
  {
    resultBitmap = null;   
    // A full invalidate repaints the mask in maskColor, and the draw that follows schedules the
    // animation again.
    invalidate();
  }
  
  // 添加一个可能的感兴趣点
  public void addPossibleResultPoint(ResultPoint point)
  {
	// Points added between two draws appear in the next one, because onDraw swaps the set out. A
	// HashSet keeps only one of two equal points.
	possiblePoints.add(point);
  }
  
  

  @Override
  public void onDraw(Canvas canvas)
  {
	Rect frame = CameraManager2.get().getFramingRect();
    
    if (frame == null) 
    { 
    	return;
    }
    
    if (!hasStarted) 
    {    			       			      
        hasStarted = true;
        scanLineY = frame.top;
        frameBottom = frame.bottom;
    }
    
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    
    // 绘制取景框外的遮罩，分四个区域绘制
    paint.setColor(resultBitmap != null ? resultColor : maskColor);
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        
    if (resultBitmap != null)
    {			
	  // Resets opacity after setColor so the bitmap is fully opaque.
	  paint.setAlpha(255);
      canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
    }
    else
    {                
    	paint.setColor(frameColor);
    	// Each corner is two bars, cornerLength long and space thick (10 px, not scaled by
    	// density), one horizontal and one vertical. The order is top-left, top-right,
    	// bottom-left, bottom-right.
    	int space = 10;  //空隙
      	canvas.drawRect(frame.left, frame.top , frame.left + cornerLength, 
      			frame.top + space,paint);
  		canvas.drawRect(frame.left, frame.top , frame.left + space, 
  				frame.top + cornerLength, paint);
  		canvas.drawRect(frame.right - cornerLength, frame.top ,frame.right, 
  				frame.top + space, paint);
  		canvas.drawRect(frame.right - space, frame.top , frame.right, 
  				frame.top + cornerLength, paint);
  		canvas.drawRect(frame.left, frame.bottom - space, frame.left + cornerLength, 
  				frame.bottom, paint);
  		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + space, 
  				frame.bottom, paint);
  		canvas.drawRect(frame.right - cornerLength, frame.bottom - space, frame.right, 
  				frame.bottom,paint);
  		canvas.drawRect(frame.right - space, frame.bottom - cornerLength, frame.right, 
  				frame.bottom,paint);
      	
        //绘制中间的线
  		scanLineY += 5;
  		// The line advances 5 px per frame and wraps to the top at frame.bottom; e.g. top 100 and
  		// bottom 400 give 60 steps per pass, about 0.6 s at the 10 ms delay.
  		if (scanLineY >= frame.bottom)
  			scanLineY = frame.top;
  		// Six pixels tall and inset 5 px on each side, drawn in frameColor because the paint
  		// colour is unchanged since the corners.
  		canvas.drawRect(frame.left+ 5, scanLineY - 3, frame.right- 5, scanLineY + 3, paint);
      
		//画提示信息
		paint.setColor(Color.WHITE);
		paint.setTextSize(16 * density);
		// 0x40 is about a quarter opacity, applied after the colour so the text stays white.
		paint.setAlpha(0x40);
		paint.setTypeface(Typeface.create("System", Typeface.BOLD));
		// The text baseline is 30 dp below the frame, outside the region invalidated at the end,
		// so it is repainted only when the whole view is redrawn.
		canvas.drawText(getResources().getString(R.string.CaptureHintText),				
		frame.left , frame.bottom + 30 * density, paint);
			    
	    //绘制可能的结果点
	    Collection<ResultPoint> currentPossible = possiblePoints;
	    Collection<ResultPoint> currentLast = lastPoints;
	    if (currentPossible.isEmpty())
	    {
	      lastPoints = null;
	    }
	    else
	    {
	      // Swapping in an empty set makes this frame's points the faint dots of the next frame.
	      possiblePoints = new HashSet<ResultPoint>(5);
	      lastPoints = currentPossible;
	      paint.setAlpha(0xFF);
	      paint.setColor(pointColor);
	      for (ResultPoint point : currentPossible)
	      {
	        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0F, paint);
	      }
	    }
	    if (currentLast != null)
	    {
	      // Half opacity for the previous frame's points, drawn at half the radius.
	      paint.setAlpha(0x7F);
	      paint.setColor(pointColor);
	      for (ResultPoint point : currentLast)
	      {
	        canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0F, paint);
	      }
	    }
	
	    /**刷新扫描区域*/
	    postInvalidateDelayed(REFRESH_TIME, frame.left, frame.top, frame.right,frame.bottom);            
    }
  }
}
