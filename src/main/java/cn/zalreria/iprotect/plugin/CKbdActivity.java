/*
 * Shows a soft keyboard drawn by native code into OpenGL surfaces, in an activity that covers the
 * screen. It reads its options from the launching intent's extras and reports open, input and
 * close events through local broadcasts. onCreate builds a RelativeLayout tree: a root, a bottom
 * layer holding the keyboard surface, and a top layer above it holding the pop-up surfaces. It
 * then reads the extras and creates the CKbdJniLib instance that the renderers, listeners and
 * broadcasts use. The back key, a close-command broadcast and the touch listener classes all close
 * the keyboard by calling setSurfaceClose and finish and clearing activity_flag.
 */
package cn.zalreria.iprotect.plugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class CKbdActivity extends Activity {
	/**
	 * Native keyboard wrapper, created in keyboardAttrsInit from the cEditTextName extra; its
	 * kbd_handle is appended to the broadcast actions, so onStart and the receiver need it set
	 * first.
	 */
	CKbdJniLib ckbd;
	Context ckbdContext;
	/**
	 * Filled from ckbd.getStringMessages() in keyboardLayoutInit; index 0 is toasted while a
	 * debugger is attached and index 1 when a key touch returns 524289.
	 */
	String messages[];
	
	/**
	 * 键盘Surface显示位置以及 键盘的类型，开始和关闭模式 都在这里设置
	 */
	//--------------------------------------------------------------------
	short encryptType;
	/**
	 * Zero also gives the pop-up surface an alpha channel and leaves the root undimmed; any other
	 * value dims the root with alpha 120.
	 */
	short softkbdView;  //0 键盘背景是透明
	/**
	 * When 0, a native touch result of 1 or 2 finishes the activity; otherwise only the close
	 * notices are sent and the keyboard stays up.
	 */
	short finishMode;
	private short softkbdType;
	boolean vibrator_flag;     //震动模式
	//--------------------------------------------------------------------
	
	private int kbdWidth;
	/**
	 * Pixel height of the keyboard surface; the top layer is a quarter of it, and the root touch
	 * listener derives its close boundary from it.
	 */
	int kbdHeight;
	int phoneWidth;
	int phoneHeight;
	/**
	 * 竖屏模式 ：1 ，横屏模式 ：0
	 */
	int vertical;
	Vibrator vibrator;
	private boolean clearWhenOnPause = true;  //应用在后台时清除明文框

	/**
	 * Main keyboard surface, sized kbdWidth by kbdHeight; its touch listener feeds key presses to
	 * ckbd.
	 */
	GLSurfaceView kbdView;
	//---------------------------------------------------------------------
	private final short CKBD_ACTIVITY_CLOSE = 1;
	private final short CKBD_ACTIVITY_OPEN = 2;
	private final int LAYOUT_ROOT_ID = 0x10001;
	private final int LAYOUT_TOP_ID = 0x10002;
	private final int LAYOUT_BTM_ID = 0x10003;
	/**
	 * True while the keyboard is open; the back key, the close command and the view listener's
	 * close paths test it first and clear it when they close.
	 */
	boolean activity_flag = true;
	/**
	 * Passed to ckbd.setPopMode; cleared by compaticityJudge for one device model, or when the
	 * popMode extra is false or absent.
	 */
	private boolean pop_flag = true;

    private boolean isZoomOut = false;

    /**
     * These defaults of 2/3 are always overwritten in keyboardAttrsInit, where a missing extra
     * reads as 0.0f.
     */
    private float zoomOutScaleX = 0.6666667f;
    private float zoomOutScaleY = 0.6666667f;

	/**
	 * 接收指定Action的通知
	 */
	//-------------------------------------------------------------------
	String CKBD_RECEIVED = "CKBD.ACTION_EDIT.HANDLE";
	/**
	 * Both prefixes get "_" plus kbd_handle appended: CKBD_RECEIVED for incoming commands,
	 * CET_RECEIVED for state sent to the edit field with that handle.
	 */
	private String CET_RECEIVED = "CET.ACTION_EDIT.HANDLE";
	private CKbdReceiver commandReceiver;
	
	
	//----------------布局设置信息  start-------------------------------//
	//布局采用如下3层相互嵌套的结构
	private RelativeLayout rootLayout;  //最顶层的relativeLayout
	private RelativeLayout topLayout;  //第一层的relativeLayout，里面有键盘弹出框surface和 上浮阴影surface
	private RelativeLayout btmLayout;  //第二层的relativeLayout，里面键盘文件surface
	private GLSurfaceView kbdPopView ;  //键盘弹出框surface
	
	//---------------------------------------------------------------------
	
	//键盘弹出框上浮按钮surface, 不会影响弹出框surface动态变化
	private GLSurfaceView kbdPopTopView ;
	
	/**
	 * Runs after each handled key touch; it needs messages, so keyboardLayoutInit must have run.
	 */
	final void checkDebugState()
	{
		if(Debug.isDebuggerConnected())
			Toast.makeText(ckbdContext, messages[0], Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 兼容性判断
	 */
	private void compaticityJudge()
	{
		String brand = android.os.Build.MODEL;
		int sdkVer = android.os.Build.VERSION.SDK_INT;
		// One specific device model on SDK 8 or below gets the pop-up preview turned off.
		if(brand.equals("meizu_m9") && sdkVer<=8) {
			pop_flag = false;
		}
	}	
	
	/**
	 * 根据assets文件夹内的文件名，获取该文件的Drawable对象
	 */
	private static Drawable getDrawableFromAssets(Context context, String path) {
        // Returns null when the asset cannot be opened; the IOException is only printed.
        Drawable d = null;
        
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(path);
            d = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return d;
    }
	
	/**
	 * Finds this package's entry among the running processes and returns true unless its
	 * importance is 100 (IMPORTANCE_FOREGROUND). It returns false when no entry matches.
	 */
	public static boolean  isApplicationBackground(final Context context)
	{
		ActivityManager am           = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
		
		Iterator iterator     = tasks.iterator();
		
		while(iterator.hasNext())
		{
			RunningAppProcessInfo runningProcessInfo=(RunningAppProcessInfo) iterator.next();
			
			// The first process whose name equals the package name decides the result; later
			// entries are not checked.
			if (runningProcessInfo.processName.equals(context.getPackageName()))
				return runningProcessInfo.importance!=100;
		}
		
		return false;
	}
	
	/**
	 * Reads the extras (a missing boolean, short or float reads as false or 0), creates ckbd and
	 * sizes the keyboard from the display. It must run before keyboardLayoutInit and
	 * multiFuncLayoutInit, which read ckbd, kbdWidth and kbdHeight.
	 */
	private void keyboardAttrsInit()
	{
		DisplayMetrics dm;
		Bundle bundle = getIntent().getExtras();
		
		vibrator_flag = bundle.getBoolean("kbdVibrator");
		softkbdView   = bundle.getShort("softkbdView");
		softkbdType   = bundle.getShort("softkbdType");
		finishMode    = bundle.getShort("finishMode");

		
		if (!bundle.getBoolean("popMode"))
				pop_flag = false;

    isZoomOut = bundle.getBoolean("isZoomOut");
    zoomOutScaleX = bundle.getFloat("zoomOutScaleX");
		zoomOutScaleY = bundle.getFloat("zoomOutScaleY");
		
		clearWhenOnPause = bundle.getBoolean("clearWhenOnPause");

		//---------------------------------------------------------------------

		this.ckbd = new CKbdJniLib(
				getIntent().getExtras().getString("cEditTextName")
				);
		
		// Height types 1 and 2 pick the width-to-height ratio used for the portrait height below;
		// any other type sets SOFT_KBD_HEIGHT_SCALE and leaves the ratio as it was. These are
		// static fields of CEditTextAttrSet.
		if (this.ckbd.getHeightType() == 1)
			CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6818f;
		else if(this.ckbd.getHeightType() == 2)
			CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
		else
			CEditTextAttrSet.SOFT_KBD_HEIGHT_SCALE = 0.5625f;

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		phoneWidth = dm.widthPixels;
		phoneHeight = dm.heightPixels;
		kbdWidth = phoneWidth;
		
		// Portrait: the integer math runs first, then the division by the ratio, e.g. width 1080
		// at 0.6818 gives 4320/10 = 432, and 432/0.6818 ≈ 633.
		if (phoneWidth < phoneHeight) {
			vertical = 1;
			kbdHeight = (int) (kbdWidth * 4 / 10 / CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE);
		} else {
			// Landscape: half the height, then with zoom-out both sides are scaled, e.g. 1080 high
			// gives 540, and at 2/3 gives 360.
			vertical = 0;
			kbdHeight = (int) (phoneHeight / 2);
      if (isZoomOut) {
          kbdHeight = (int) (kbdHeight * zoomOutScaleY);
          kbdWidth = (int) (kbdWidth * zoomOutScaleX);
      }
		}
		
		// Read once here; the root touch listener tests it for 120 and 70.
		encryptType = this.ckbd.getEncryptType();  
		//---------------------------------------------------------------------
	}
	
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void keyboardLayoutInit()
	{
		//---------------------------------------------------------------------
		
		btmLayout = new RelativeLayout(this);
		btmLayout.setId(LAYOUT_BTM_ID);
		btmLayout.setBackgroundColor(Color.TRANSPARENT);

		//---------------------------------------------------------------------
		
		messages = this.ckbd.getStringMessages();
		this.ckbd.setPopMode(pop_flag);
		// In landscape a nonzero keyboard type is switched to type 0 in the native library; the
		// local softkbdType keeps its value.
		if( vertical == 0 &&
			softkbdType != 0)
			this.ckbd.setKbdType((short) 0);

		kbdView = new GLSurfaceView(this);
		// setSecure is called only above API 17; it keeps the surface content out of screenshots
		// and off non-secure displays.
		if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR1)
			kbdView.setSecure(true);
				
		kbdView.setBackgroundDrawable(null);
		// A GLSurfaceView accepts setRenderer once, and the renderer's callbacks drive the native
		// drawing from then on.
		kbdView.setRenderer(this.kbdRenderer);
		
		btmLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Centred horizontally at kbdWidth by kbdHeight, so a zoomed-out landscape keyboard sits
		// in the middle.
		btmLayout.addView(kbdView, kbdWidth, kbdHeight);
		
		// Created here but registered in onStart and unregistered in onDestroy.
		commandReceiver = new CKbdReceiver(this);
		//---------------------------------------------------------------------
	}
	
	
	/**
	 * Builds the layer above the keyboard: a FrameLayout a quarter of kbdHeight tall, stacking the
	 * pop-up surface with a second surface over it. It also colours rootLayout, so rootLayoutInit
	 * must run first.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void multiFuncLayoutInit()
	{
		//---------------------------------------------------------------------
		topLayout = new RelativeLayout(this);
		
		topLayout.setId(LAYOUT_TOP_ID);		
		if(this.softkbdView==0)
			topLayout.setBackgroundColor(Color.TRANSPARENT);
		
		FrameLayout frameLayout = new FrameLayout(this);
		
		FrameLayout.LayoutParams lp_root_frame= new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				kbdHeight/4);
		topLayout.addView(frameLayout, lp_root_frame);
		
		int height = 0;
		// Only a transparent keyboard of type 0 gets a grey strip at the bottom, 1/50 of kbdHeight
		// in portrait and 1/32 in landscape, e.g. 633 gives 12 and 540 gives 16.
		if(this.softkbdView==0 && this.softkbdType==0)
		{
			LinearLayout line_bg = new LinearLayout(this);
			line_bg.setBackgroundColor(Color.rgb(212, 215, 218));
			
			
			height = kbdHeight/50;
			
			if (vertical==0)
				height = kbdHeight/32;
			
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,  
					height); 
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
			RelativeLayout laLayout = new RelativeLayout(this); 
			laLayout.addView(line_bg, rlp);
			frameLayout.addView(laLayout);
		}	
		//---------------------------------------------------------------------
		if(this.softkbdView==0)
			rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		else
			rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
		//---------------------------------------------------------------------
		
		kbdPopView = new GLSurfaceView(this);
		if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR1)
			kbdPopView.setSecure(true);
				
		// The transparent style asks for an 8-bit alpha channel and a translucent holder, so the
		// pop-up blends over what lies beneath.
		if(this.softkbdView==0)
		{
			kbdPopView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); 
			kbdPopView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		
		kbdPopView.setRenderer(this.kbdPopRenderer);		
		FrameLayout.LayoutParams lp_frame = 
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frameLayout.addView(kbdPopView, lp_frame);
		
		//---------------------------------------------------------------------
		kbdPopTopView = new GLSurfaceView(this);
		
		if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR1)
			kbdPopTopView.setSecure(true);
				
		// setZOrderOnTop places this surface above the activity window, so the pop-up surface
		// below never hides it.
		kbdPopTopView.setZOrderOnTop(true);
		kbdPopTopView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); 
		kbdPopTopView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		kbdPopTopView.setRenderer(this.kbdPopTopRenderer);
        
		kbdPopTopView.bringToFront();
		
		frameLayout.addView(kbdPopTopView, lp_frame);
		kbdPopTopView.bringToFront();
		//---------------------------------------------------------------------
	}
	
	
	/**
	 * 重新显示键盘文件的GLSurfaceView对象。
	 */
	final void 
	refreshCKbdView() {
		// Called from the keyboard renderer's onSurfaceChanged; on API 18 and below it starts a
		// CKbdRefreshTask thread, and on later versions it does nothing.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Thread mGLThread = new Thread(new CKbdRefreshTask(this));
			mGLThread.start();
		}
	}
	
	/**
	 * 设置根目录布局
	 */
	private void rootLayoutInit()
	{
		//---------------------------------------------------------------------
		rootLayout = new RelativeLayout(this);
		rootLayout.setId(LAYOUT_ROOT_ID);
		rootLayout.setGravity(Gravity.BOTTOM);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		//---------------------------------------------------------------------
	}
	
	/**
	 * 发送电子键盘状态信息_关闭
	 */
	final void 
	sendCloseInfo(int flag, float x, float y) {
		// The flag is sent as a decimal string: callers pass 0 for the back key or a close
		// command, 1 for a touch outside with its coordinates, and 2 or 3 for native results 1 or
		// 2.
		Intent intent = new Intent();
		intent.setAction("cn.zalreria.iprotect.plugin.ckbd");
		intent.putExtra("CKbdName", ckbd.kbd_name);
		intent.putExtra("CKbdInfo", "CloseInfo");      //Action: close
        intent.putExtra("CKbdFlag", String.format("%d", flag));
        intent.putExtra("CKbdEventX", x);
        intent.putExtra("CKbdEventY", y);      
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);				
	}
	
	/**
	 * 发送电子键盘状态信息_开启
	 */
	private void 
	sendOpenInfo() {
		// Sent once at the end of onCreate on the package-wide action, next to the handle-specific
		// open notice.
		Intent intent = new Intent();
		intent.setAction("cn.zalreria.iprotect.plugin.ckbd");
		intent.putExtra("CKbdName", ckbd.kbd_name);
		intent.putExtra("CKbdInfo", "OpenInfo");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * 发送电子键盘状态信息_正在输入
	 */
	final void 
	sendUpdateInfo() {
		// Sent after each handled key touch, with flag 0 for input in progress.
		Intent intent = new Intent();
		intent.setAction("cn.zalreria.iprotect.plugin.ckbd");
		intent.putExtra("CKbdName", ckbd.kbd_name);
		intent.putExtra("CKbdInfo", "UpdateInfo");
        intent.putExtra("CKbdFlag", String.format("%d", 0)); // 0 : in input
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);			
	}
	
	/**
	 * 发送电子键盘状态信息_输完或关闭
	 */
	final void 
	sendUpdateInfo(int action) {
		// Reaches only the edit field bound to kbd_handle; action 1 maps to CloseInfo, 2 to
		// OpenInfo, and anything else to UpdateInfo, such as 0 from onStop or raw native results
		// including -1.
		Intent intent = new Intent();
		intent.setAction(
				CET_RECEIVED+
				"_"+
				this.ckbd.kbd_handle);		
		intent.putExtra("CKbdHandle", this.ckbd.kbd_handle);
        if (action == CKBD_ACTIVITY_CLOSE)
		    intent.putExtra("CKbdInfo", "CloseInfo"); 
        else if (action == CKBD_ACTIVITY_OPEN)
            intent.putExtra("CKbdInfo", "OpenInfo");
        else
            intent.putExtra("CKbdInfo", "UpdateInfo");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);		
	}
	
	
	/**
	 * 设置密文显示
	 */
	final void 
	setEditTextContent() {
		for (int i = 0; i < this.ckbd.getPlaitextLen(); i++)
			;
	}
	
	
	
	/* -----------------------------------------------
	 * 电子键盘文件绘制类
	 * -----------------------------------------------*/
	private 
	GLSurfaceView.Renderer kbdRenderer = new CKbdRenderer(this);

	/**
	 * Field initialisers run when the activity object is constructed, before onCreate, so each
	 * helper receives the activity before ckbd or any view exists.
	 */
	private GLSurfaceView.Renderer kbdPopRenderer = new CKbdPopRenderer(this);

	private GLSurfaceView.Renderer kbdPopTopRenderer = new CKbdPopTopRenderer(this);

	Handler mainHandler = new CKbdMainHandler(this);
	
	private View.OnTouchListener rootLayoutListener = new CKbdRootTouchListener(this);
	
	private View.OnTouchListener kbdViewListener = new CKbdViewTouchListener(this);
	
	/**
	 * Looks up a resource id by reflection on the app's generated R$<path> class after dropping
	 * any extension, e.g. ("layout", "kbd.xml") reads field kbd of R$layout. Any lookup failure is
	 * printed and returns 0.
	 */
	public int getFileId(String path, String xmlName)
	{
		int id = 0;
		Field field = null;
		Class<?> localClass;
		int subName = xmlName.indexOf('.');
		if(subName>-1)
			xmlName = xmlName.substring(0, subName);
		try {
			//反射R类中的id  
			localClass = Class.forName(this.ckbdContext.getPackageName() + ".R$" + path);
			//根据field的名称，得到id值
			System.out.println("path:"+this.ckbdContext.getPackageName()+".R$"+path);
			System.out.println("xmlName:"+xmlName);
			field = localClass.getField(xmlName);
			// R fields are static, so the argument to get is ignored; the value goes through
			// toString and parseInt to become the int id.
			id = Integer.parseInt(field.get(field.getName()).toString());
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Re-measures the display after a configuration change and resizes kbdView with the same
	 * ratios as keyboardAttrsInit. Only kbdView's layout params, the root background and, in
	 * landscape, the top layer's visibility change; kbdHeight keeps its value from creation.
	 */
	@Override
	public void 
	onConfigurationChanged(Configuration newConfig)
	{
		DisplayMetrics dm;
		RelativeLayout.LayoutParams lp;
		int heightTemp = 0;
		
		super.onConfigurationChanged(newConfig);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		phoneWidth = dm.widthPixels;
		phoneHeight = dm.heightPixels;
		
		if (ckbd.getHeightType() == 1)
			CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6818f;
		else if(ckbd.getHeightType() == 2)
			CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
		else
			CEditTextAttrSet.SOFT_KBD_HEIGHT_SCALE = 0.5625f;
			
		//根据屏幕的长宽判断是否横竖屏转换
		if (phoneWidth < phoneHeight) {
			vertical = 1;
			heightTemp = (int) (kbdWidth * 4 / 10 / CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE);
			// Portrait dims the root with alpha 10 for a transparent keyboard and 120 otherwise;
			// landscape always uses 120.
			if(this.softkbdView==0)
				rootLayout.setBackgroundColor(Color.argb(10, 0, 0, 0));
			else
				rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));				
		} else {
			vertical = 0;
			topLayout.setVisibility(View.VISIBLE);
			rootLayout.setBackgroundColor(Color.argb(120, 0, 0, 0));
			// Half the screen height, as in keyboardAttrsInit: 1080 gives 540.
			heightTemp = (int) (phoneHeight / 2);
		}
		//修改下面的键盘显示
		lp = new RelativeLayout.LayoutParams(phoneWidth, heightTemp);
		kbdView.setLayoutParams(lp);
	}
	
	
	@Override
	public void 
	onCreate(Bundle savedInstanceState)
	{		
		/*参数说明：
		 * savedInstanceState: If the activity is being re-initialized after previously 
		 * being shut down then this Bundle contains the data it most recently 
		 * supplied in onSaveInstanceState(Bundle).  
		 * Note: Otherwise it is null.
		 */
		LayoutParams v;
		LayoutParams v1;
		
		// requestWindowFeature must come before setContentView; FLAG_SECURE (above API 13) blocks
		// screenshots, and FLAG_TRANSLUCENT_STATUS (API 19+) lets content extend under the status
		// bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(android.os.Build.VERSION.SDK_INT>13)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		if (Build.VERSION.SDK_INT >= 19)
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		
		// The application context is used for toasts and for the package name in getFileId.
		ckbdContext = this.getApplicationContext();
		//---------------------------------------------------------------------
		compaticityJudge();
		
		// 电子键盘显示的布局UI构件： 0、根目录布局；1、文件显示层布局；2、键盘弹出框
		rootLayoutInit();
		// The root is shown empty first. keyboardAttrsInit must precede both layout steps, which
		// read ckbd and the sizes, and rootLayout must exist before multiFuncLayoutInit colours
		// it.
		setContentView(rootLayout);
		// 读取并更改输入框的属性
		keyboardAttrsInit();
		// 1、键盘文件布局参数
		keyboardLayoutInit();
		// 2、键盘弹出框布局参数
		multiFuncLayoutInit();
		
		// The keyboard layer is pinned to the bottom, and the top layer is placed above it through
		// LAYOUT_BTM_ID, which is why btmLayout carries that id.
		v = new LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams) v).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		v1 = new LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT);
		((RelativeLayout.LayoutParams) v1).addRule(RelativeLayout.ABOVE, LAYOUT_BTM_ID);

		rootLayout.addView(btmLayout, v);
		rootLayout.addView(topLayout, v1);

		rootLayout.setOnTouchListener(rootLayoutListener);
		kbdView.setOnTouchListener(kbdViewListener);

		setEditTextContent();
		
		// Two open notices: a package-wide one naming the keyboard, and one addressed to the edit
		// field by its handle.
		sendOpenInfo();
		sendUpdateInfo(CKBD_ACTIVITY_OPEN);
	}
	
	@Override
	public void onDestroy() {
		// Removes the receiver registered in onStart.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
		super.onDestroy();
	}
	
	/* 
	 * 屏蔽掉物理按键  
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt)	{
		// Returns true for every key, so none reaches the default handling; only a back press
		// while activity_flag is true closes the keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK && activity_flag) {
			//主动关闭键盘，发送关闭命令
			this.sendCloseInfo(0, 0f, 0f);
			sendUpdateInfo(CKBD_ACTIVITY_CLOSE);
			activity_flag = false ;			
			this.ckbd.setSurfaceClose();
			finish();
		}

		return true;
	}


	
	@Override
	protected void onPause()
	{
		super.onPause();

		// Each GLSurfaceView is paused and resumed with the activity, so its render thread stops
		// and its GL context can be rebuilt.
		kbdView.onPause();
		kbdPopView.onPause();
		kbdPopTopView.onPause();
	}
	
	
	@Override
	protected void onResume() { 
		super.onResume();

		kbdView.onResume();
		kbdPopView.onResume();
		kbdPopTopView.onResume();
	}	
	
	@Override
	public void onStart() {
		super.onStart();

		// Register to receive messages.
		// We are registering an observer (commandReceiver) to receive Intents
		// with actions named "CKBD_RECEIVED".
		IntentFilter iff = new IntentFilter();
		// Listens only for the command action suffixed with this keyboard's handle.
		iff.addAction(CKBD_RECEIVED + "_" + ckbd.kbd_handle);
		LocalBroadcastManager.getInstance(this).registerReceiver(
			commandReceiver,
			iff
		);	
	}
	
	@Override protected void onStop()
	{
		super.onStop();
		
		//密码框在后台时，清空明文框
		if( isApplicationBackground(getApplicationContext())==true && 
			clearWhenOnPause==true)
		{
			// Runs only when the whole app has left the foreground and clearWhenOnPause is set,
			// not merely when this activity stops; action 0 goes out as UpdateInfo.
			this.ckbd.clearPlaintext();
			this.sendUpdateInfo(0);
		}
	}

	/**
	 * 接收关闭键盘命令的广播
	 */
	public static class CKbdReceiver extends BroadcastReceiver {
		/**
		 * Acts only when both the action suffix and the CKbdHandle extra match this keyboard.
		 */
		final CKbdActivity activity;
		
		String closeCommand = "close";
		String command;
		int kbdHandle;
		
		public CKbdReceiver(CKbdActivity activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String receivedAction = activity.CKBD_RECEIVED + "_" + activity.ckbd.kbd_handle;
			if(!intent.getAction().equals(receivedAction))
				return;		
			
			// A missing CKbdHandle reads as -1; it is compared with the native handle, not with
			// kbd_handle.
			kbdHandle = intent.getIntExtra("CKbdHandle", -1);
			if(kbdHandle!=this.activity.ckbd.getNativeHandle())
				return;
			
			command = intent.getStringExtra("CKbdCommand");
			// Only the exact string "close" closes the keyboard, and only while activity_flag is
			// still true.
			if(command.compareTo(closeCommand)==0 &&
			   this.activity.activity_flag)
			{
				this.activity.sendCloseInfo(0, 0, 0);
				this.activity.sendUpdateInfo(1);
				this.activity.ckbd.setSurfaceClose();
				this.activity.finish();
				this.activity.activity_flag = false;
			}
		}
	}
}
