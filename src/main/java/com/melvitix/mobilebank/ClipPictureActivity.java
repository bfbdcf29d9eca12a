/*
 * Lets the user move a picture under a fixed crop frame and saves the framed area as a Base64 PNG.
 * onCreate loads the bitmap in one of two ways: from a Base64 string in the CUSTOM_PHOTO
 * preferences, or from a file path extra. It then rotates the bitmap and centres it through
 * imageMatrix, and onTouch drags or pinch-zooms that matrix. On the confirm button, onClick calls
 * cropBitmap, which screenshots the window and cuts out the frame rectangle. onClick then shrinks
 * a large result, stores it as avatar or background through PreferenceStore, clears the
 * preferences and returns RESULT_OK. The background path is taken only when IS_SET_BG is set and
 * both stored sizes are non-zero.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melvitix.util.BitmapScaler;
import com.melvitix.util.ImageCodec;
import com.melvitix.util.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ClipPictureActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Side of the square crop, set in cropBitmap to one third of the clip view height; both fields
	 * get the same value.
	 */
	private int clipWidth;
	private int clipHeight;
    private final int requestCode = 2023013101;
    
	private PreferenceStore photoUploader = new PreferenceStore(this);
	
	ImageView imageView;
	Button sureButton;
	ClipView clipView;
	
	/**
	 * Background target size, read from preferences only when IS_SET_BG is true; zero in either
	 * one means avatar mode throughout the class.
	 */
	int bgWidth = 0;
	int bgHeight = 0;
	
	/**
	 * imageMatrix is the transform the ImageView shows; savedMatrix snapshots it at each gesture
	 * start, so each move applies its delta to a fixed base instead of accumulating.
	 */
	Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * 0 = no gesture, 1 = one-finger drag, 2 = two-finger zoom; oldDist is the finger spacing when
     * the zoom began.
     */
    int touchMode = 0;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float oldDist = 1f;
    
	private SharedPreferences prefs;
	private final String photoPrefName = "CUSTOM_PHOTO";
	private boolean isSetBg = false;
	
	/**
	 * Guards onClick against a second crop while one is running; it is reset only when the crop
	 * throws.
	 */
	boolean isProcessing = false;
	int statusBarHeight = 0;
	int titleBarHeight = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(photoPrefName, MODE_PRIVATE);
        isSetBg = prefs.getBoolean("IS_SET_BG", false);
        String photoPath = null;
        if(isSetBg){
        	bgWidth = prefs.getInt("SET_BG_WIDTH", 0);
        	bgHeight = prefs.getInt("SET_BG_HEIGHT", 0);
        }
		try {
			photoPath = getIntent().getStringExtra("photoPath");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The background layout needs both the flag and non-zero sizes; cropBitmap casts the
		// clipview to BGClipView or HeaderClipView by the same sizes, so the inflated layout must
		// match.
		if (isSetBg && bgWidth != 0 && bgHeight != 0) {
			setContentView(R.layout.bgphotocrop);
		} else {
			setContentView(R.layout.photocrop);
		}
        
        // CAMERA_PHOTO 0 reads the photo from the CUSTOM_PHOTO preference string; any other value
        // (default 1) decodes the file at photoPath.
        int isPhotoORCamera = getIntent().getIntExtra("CAMERA_PHOTO", 1);
		boolean isHeadView = getIntent().getBooleanExtra("OPEN_CAMERA", true);
		Bitmap srcPic = null;
		if (isPhotoORCamera == 0) {
			String cusomPhoto = prefs.getString(photoPrefName, "");
			srcPic = new ImageCodec().base64ToBitmap(cusomPhoto);
			if (srcPic != null && !isHeadView) {
				srcPic = new ImageCodec().transformBitmap(srcPic);
			}
		} else {
			// Two-pass decode: the first pass fills only outWidth and outHeight, and the second
			// decodes with a sample size aimed at 600x600 to limit memory.
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(photoPath, o);
			o.inSampleSize = calculateInSampleSize(o, 600, 600);
			o.inJustDecodeBounds = false;
			srcPic = BitmapFactory.decodeFile(photoPath, o);
		}
		
		// Non-head pictures turn -90 degrees, head pictures from preferences turn +90, and head
		// pictures from a file stay as decoded.
		if (srcPic != null && !isHeadView) {
			srcPic = rotateBitmapByDegree(srcPic, -90);
		}else if (srcPic != null && isHeadView && isPhotoORCamera == 0) {
			srcPic = rotateBitmapByDegree(srcPic, 90);
		}
		
		imageView = (ImageView) findViewById(R.id.src_pic);
		imageView.setImageBitmap(srcPic);
		
		// An undecodable picture ends the screen with result code 20141104 and an error text in
		// returnData; no touch or button handler is attached.
		if (srcPic == null) {
			Intent intent = new Intent();
			intent.putExtra("returnData", "文件格式不支持");
			setResult(20141104, intent);
			finish();
		} else {
			WindowManager wm = getWindowManager();
			int screenWidth = wm.getDefaultDisplay().getWidth();
			int screenHeight = wm.getDefaultDisplay().getHeight();
			
			int picWidth = srcPic.getWidth();
			int picHeight = srcPic.getHeight();
			// Centres the bitmap on screen: a 1080-wide screen and a 600-wide picture give tranX =
			// 240, and a picture larger than the screen gives a negative offset.
			int tranX = (screenWidth - picWidth)/2;
			int tranY = (screenHeight - picHeight)/2;
			imageMatrix.postTranslate(tranX, tranY);
			imageView.setImageMatrix(imageMatrix);
			imageView.setOnTouchListener(this);
			
			sureButton = (Button)findViewById(R.id.sure);
			sureButton.setOnClickListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// ACTION_MASK strips the pointer index, so a second finger landing arrives as
		// ACTION_POINTER_DOWN.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {   
		case MotionEvent.ACTION_DOWN:  
			savedMatrix.set(imageMatrix);  
			startPoint.set(event.getX(), event.getY());  
			Log.d("11", "mode=DRAG" ); 
			touchMode = 1;  
			break;  
		case MotionEvent.ACTION_POINTER_DOWN:  
			oldDist = spacing(event);  
			Log.d("11", "oldDist=" + oldDist);  
			// Zoom starts only when the fingers are over 10 px apart, which also keeps oldDist
			// from being a near-zero divisor.
			if (oldDist > 10f) {  
				savedMatrix.set(imageMatrix);  
				midPoint(midPoint, event);  
				touchMode = 2;  
				Log.d("11", "mode=ZOOM" );   
			}  
			break;  
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: 
			touchMode = 0; 
			Log.d("11", "mode=NONE" );
			break;  
		case MotionEvent.ACTION_MOVE:  
			if (touchMode == 1) {   
				imageMatrix.set(savedMatrix);  
				imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);   
			} else if (touchMode == 2) {   
				float newDist = spacing(event);  
				Log.d("11", "newDist=" + newDist);  
				if (newDist > 10f) {  
					imageMatrix.set(savedMatrix);  
					// Scale is relative to the spacing at gesture start: 100 px grown to 150 px
					// gives 1.5, applied to savedMatrix around the midpoint.
					float scale = newDist / oldDist;  
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);       
				}  
			}  
			break;  
		}
		
		view.setImageMatrix(imageMatrix);
		
		return true;
	}
	
	/**
	 * Distance between pointers 0 and 1; it is called only while two pointers are down.
	 */
	private float spacing(MotionEvent event) { 
		float x = event.getX(0) - event.getX(1);  
		float y = event.getY(0) - event.getY(1);  
		return (float) Math.sqrt(x * x + y * y);	
	}
	
	private Bitmap cropBitmap() {
		// Offsets are refreshed first because the screenshot covers the whole decor view, status
		// and title bars included, while the frame is placed within the clip view.
		updateWindowOffsets();
		Bitmap screenImage = captureScreen();
		Bitmap cropImage;
		if (bgWidth == 0 || bgHeight == 0) {
			clipView = (HeaderClipView)this.findViewById(R.id.clipview);  
		} else {
			clipView = (BGClipView)this.findViewById(R.id.clipview);
		}
		
		int screenWidth = clipView.getWidth();
		int screenHeight = clipView.getHeight();
		
		// Frame side is one third of the clip view height, so a height of 1800 gives a 600x600
		// square.
		clipWidth = screenHeight /3;
		clipHeight = screenHeight /3;
		
		if (bgWidth == 0 || bgHeight == 0) {
			// Avatar crop is centred horizontally with its top at clipWidth plus the bar offsets:
			// width 1080 and height 1800 give x = 240 and y = 600 + bars.
			cropImage = Bitmap.createBitmap(screenImage, (screenWidth - clipWidth) / 2, clipWidth + titleBarHeight +statusBarHeight, clipWidth, clipHeight);
	    }else{
	    	// Background crop has the same width and x, its top at one sixth of the height and a
	    	// height of two thirds: 1800 gives y = 300 + bars and 1200 rows.
	    	cropImage = Bitmap.createBitmap(screenImage, (screenWidth - clipWidth) / 2, screenHeight * 1 / 6 + titleBarHeight +statusBarHeight, clipWidth, screenHeight * 2 / 3);
	    }
		screenImage.recycle();
		
		return cropImage;           
	}
	
	/**
	 * Average of pointers 0 and 1, written into the given PointF so nothing is allocated per
	 * event.
	 */
	private void midPoint(PointF point, MotionEvent event) {  
		float x = event.getX(0) + event.getX(1);  
		float y = event.getY(0) + event.getY(1);  
		point.set(x / 2, y / 2);  
	}  
	
	private void updateWindowOffsets() {
	    Rect rectgle= new Rect();
	    Window window= getWindow();
	    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
	    // The visible frame top is the status bar height; the content view top minus it is the
	    // title bar height.
	    statusBarHeight= rectgle.top;   
	    int contentViewTop= 
	                 window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
	    titleBarHeight= contentViewTop - statusBarHeight;  
	    
	}
	
	/**
	 * Returns the decor view drawing cache, that is, what is on screen now, including the image at
	 * its current matrix position.
	 */
	private Bitmap captureScreen() {
	    View cv = getWindow().getDecorView();
	    cv.setDrawingCacheEnabled(true);
	    cv.buildDrawingCache();
	    Bitmap bmp = cv.getDrawingCache();
	    return bmp;
	}
	
	/**
	 * Rotates with filtering and returns the input unchanged if allocation fails; when a new
	 * bitmap is made the input is recycled, so callers must use only the returned bitmap.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
	/**
	 * Encodes as lossless PNG, where the quality argument has no effect, then as Base64 with line
	 * breaks (DEFAULT); a null bitmap gives null.
	 */
	public String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Uses bounds from an inJustDecodeBounds pass and returns 1 when both sides fit, else the
	 * smaller rounded ratio: 2400x1800 against 600x600 gives height 3 and width 4, so 3.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // 原始图片的宽高
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // 计算出实际宽高和目标宽高的比率
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
	        // 一定都会大于等于目标的宽和高。
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	@Override
	public void onClick(View v) {
		// Flag and disabled button stop repeat taps; both are restored only when an exception
		// occurs.
		if(!isProcessing) {
			isProcessing = true;
			sureButton.setClickable(false);
			try {
				Bitmap cropImage = cropBitmap();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				cropImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] datas = baos.toByteArray();
				int len = datas.length;
				// Size in whole kilobytes.
				double picSize = len/1024;
				
				Intent intent = new Intent();
				// Above 150 KB each side is divided by the square root of the ratio, so the pixel
				// count falls by that ratio: 600 KB gives ratio 4 and halves width and height.
				if(picSize > 150){
					double scale = picSize/150;
					double scaleW = cropImage.getWidth()/Math.sqrt(scale);
					double scaleH = cropImage.getHeight()/Math.sqrt(scale);
					Bitmap resizedBitmap = BitmapScaler.scaleBitmap(cropImage, scaleW, scaleH);
					cropImage = resizedBitmap;
				}
				
				// CUT_PHOTO 0 tells the caller the crop finished.
				intent.putExtra("CUT_PHOTO", 0);
				if(isSetBg && bgWidth != 0 && bgHeight != 0){
					photoUploader.setBgBase64(bitmapToBase64(cropImage));
					cropImage.recycle();
				}else{
					photoUploader.setAvatarBase64(bitmapToBase64(cropImage));
					cropImage.recycle();
				}
				
				// Clears the whole CUSTOM_PHOTO file, including the source photo and IS_SET_BG
				// with its sizes, so the next capture starts empty.
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
				setResult(Activity.RESULT_OK, intent);
				
				finish();
			} catch (Exception e) {
				isProcessing = false;
				sureButton.setClickable(true);
			}
		}  
		
	}
}
