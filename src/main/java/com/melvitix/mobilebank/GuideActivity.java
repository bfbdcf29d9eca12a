/*
 * Runs the first-launch guide and the privacy and user-agreement prompt. onCreate sets up
 * preferences and the loading dialog, then Privcy requests the agreement data through
 * ProtocolLoadCallback. init builds the guide pages from the asset folder guideImage, with one
 * indicator dot per page, and may open the agreement dialog; while startMode is 0 it shows a
 * network prompt instead. goNext saves the not-first-start flag and opens MainActivity, or shows
 * the dialog again. Agreement texts open in GuideHtmlActivity, and the PDF is downloaded on a
 * worker thread and shown in PdfActivity. Every child screen uses request code 1001, and
 * onActivityResult then dismisses the loading dialog.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitix.customviews.ZZoomImageView;
import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.AlertDialogBuilder;
import com.melvitix.util.AsyncRequest;
import com.melvitix.util.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描           述：手机银行引导页
 */
public class GuideActivity extends BaseActivity  {

	/**
	 * Static, so it outlives any one instance; onCreate sets it to the application context, not to
	 * the activity.
	 */
	private static Context appContext;
	private List<View> firstPageViews;
	private ViewPager guidePager;
	private ImageView indicatorView;
	private static SharedPreferences sslPrefs;
	private ViewGroup guideRoot;
	/** 隐私和用户协议弹窗文字 **/
	String dialogHtml;
	/** 第一个协议内容 **/
	String firstHtmlText;
	/** 第一个协议名称 **/
	String firstTitle;
	/** 第二个协议内容 **/
	String secondHtmlText;
	/** 第二个协议名称 **/
	String secondTitle;
	/** 隐私和用户协议dialog判断 **/
	Boolean dialogShown = false;
	/** 隐私和用户协议展示方式 **/
	int startMode = 0;
	/** 引导页总数 **/
	int pageCount;
	/** 引导页图片 **/
	List<String> guideImageNames;
	ZZoomImageView zoomImageView;
	String imageUrl;
	/** 不同交互专用字段 **/
	int dialogMode;
	private LinearLayout downloadingLayout;
	/** 引导页指示点 **/
	ImageView[] indicators;
	/** 手机屏幕宽度像素 **/
	int screenWidth;
	/** 手机屏幕高度像素 **/
	int screenHeight;  
	/** 引导页视图集合 **/
	ArrayList<View> allPageViews;
	/** 协议PDF地址 **/
	File pdfFile;
	/** 协议PDF的相对下载地址 **/
	String pdfUrl;
	/** 协议版本时间，同意时存入ProTime **/
	String proTime;
	/** 协议名称 **/
	private TextView pdfNameView;
	/** 引导页图片资源 **/
	AssetManager assets;
	String downloadText = "";
	/** 协议下载路径 */
	public String PDFPath = "";	
	/**
	 * GuideHandler receives the message that saveFile sends when a download finishes.
	 */
	Handler handler = new GuideHandler(this);
    /** 配置文件参数类 **/
	SharedPreferences prefs;
	/** 配置文件名称 **/
	private String prefsName = "";
	
	/**
	 * 自定义的隐私和用户协议弹框
	 * @Title showAgreementDialog
	 */
	final void showAgreementDialog() {
		// dialogShown is cleared each time the dialog opens; goNext reads it to decide whether to
		// go on or show the dialog again.
		dialogShown =false;
		// Formatting with no arguments only rewrites escapes such as %% to %. The "" + sp below
		// passes the plain text of the parsed HTML, without its spans.
		Spanned sp = Html.fromHtml(String.format(dialogHtml));
		AlertDialogBuilder ab = new AlertDialogBuilder(this);
		ab.createView()
		.setTitle("温馨提示")	
		.setMessage("" + sp)
		.setPrivacy(firstTitle,startMode , new PrivacyProtocolClickListener(this))
		.setAgreement(secondTitle,dialogMode,  new ServiceProtocolClickListener(this))
		.setPositiveButton("同意", new SaveProTimeClickListener(this))
		.setNegativeButton("暂不同意",new AgreeDisagreeClickListener(this))
		.setCancelable(false)
		.show();
		

	}
	
	
	/**
	 * 系统dialog提示语
	 * @Title showAlertDialog
	 */
	final void showAlertDialog(String text) {
		// Can't be cancelled, so the only way out is the button handled by GuideExitListener.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		dialog.setTitle("提示").setIcon(android.R.drawable.ic_dialog_info)
		.setMessage(text)
		.setNegativeButton("知道了", new GuideExitListener(this))
		.setCancelable(false)
		.show();
	}
	
	/**
	 * 跳转到显示第一个协议的界面
	 * @Title openFirstHtml
	 */
	final void openFirstHtml() {
		// Opened with request code 1001. No loading dialog is shown here, so onActivityResult has
		// nothing of this call's to dismiss.
		String htmlParam = String.format(firstHtmlText);
		Intent intent = new Intent(this, GuideHtmlActivity.class);
		intent.putExtra("text", htmlParam);
		intent.putExtra("title", firstTitle);
		startActivityForResult(intent, 1001);
	}
	
	/**
	 * 跳转到显示第二个协议的界面
	 * @Title openSecondHtml
	 */
	final void openSecondHtml() {
		// Loading is shown before the page opens and is dismissed in onActivityResult when the
		// page returns with request code 1001.
		ShowLoading(null);
		String htmlParam = String.format(secondHtmlText);
		Intent intent = new Intent(this, GuideHtmlActivity.class);
		intent.putExtra("text", htmlParam);
		intent.putExtra("title", secondTitle);
		startActivityForResult(intent, 1001);
	}
	
	/**
	 * 跳转到首页
	 * @Title goNext
	 */
	final void goNext() {
		// Moves on when the dialog has already been handled, when startMode is 3, or when
		// dialogMode isn't 1. Example: startMode 1, dialogMode 1 and dialogShown false reopens the
		// agreement dialog.
		if(dialogShown||startMode==3||dialogMode!=1) { // dialogmode展示方式不同用户协议的交互方式
			// The flag is saved before MainActivity starts, and finish takes the guide off the
			// back stack.
			saveFirstStartFlag();
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			showAgreementDialog();
		}
		
	}
	
	/**
	 * 存储非首次启动标志
	 */
	private void saveFirstStartFlag(){
		// Writes isFirstStart = false to the shared preferences file named by DBConfigReader;
		// commit writes it before returning.
		prefsName = DBConfigReader.getSharedPreferencesName();
		SharedPreferences.Editor editor = getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putBoolean("isFirstStart", false);
		editor.commit();
		
	}
	
	/**
	 * 获取隐私和用户协议
	 * @Title Privcy
	 */
	public void Privcy(){
		// The address is the configured map address with "MBankMapQry.do" replaced by
		// "GetPrivacyProtocol.do"; if that text is absent, the address is used unchanged.
		String queryString = DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetPrivacyProtocol.do");
		String adr = new StringBuffer().append(queryString).toString();
		AsyncRequest conn = new AsyncRequest(adr,null, new ProtocolLoadCallback(this));
		conn.start3();	
	}
	

	
	
	/**
	 * 初始化
	 * @Title init
	 */
	@SuppressWarnings("deprecation")
	public void init() {
		// While startMode is still 0 the guide isn't built and only a network prompt is shown.
		if(startMode!=0){
			assets=getAssets();
			try {
				guideImageNames=Arrays.asList(assets.list("guideImage"));		
			} catch (IOException e) {
				e.printStackTrace();
			}
			// There is one guide page for each file listed under the asset folder guideImage.
			pageCount=guideImageNames.size();
		    // 获取屏幕相关属性
		    Display d = getWindowManager().getDefaultDisplay(); 
		    screenWidth=d.getWidth();   
		    screenHeight=d.getHeight();
		    LayoutInflater inflater = getLayoutInflater();    
		    allPageViews = new ArrayList<View>();    
		    allPageViews.clear();
		    this.firstPageViews = new ArrayList<View>(); 
		    // 把图片引导页资源使用布局文件的形式添加到ArrayList里面
		    if(pageCount>1){
		    	for (int i = 0; i < pageCount-1; i++) {
		    		View view = inflater.inflate(R.layout.viewpager_page1, null);
		    		firstPageViews.add(view);
		    		allPageViews.add(view);
		    	}
			    View view = inflater.inflate(R.layout.viewpager_pagelast, null);
			    Button goButton = (Button)view.findViewById(R.id.btngo);
			    goButton.setOnClickListener(pageClickListener);
			    allPageViews.add(view); 
		    } else {
			    View view = inflater.inflate(R.layout.viewpager_pagelast, null);
			    Button goButton = (Button)view.findViewById(R.id.btngo);
			    goButton.setOnClickListener(pageClickListener);
			    allPageViews.add(view); 
		    }
		    // The btngo button on every normal page shares the listener used on the last page.
		    for (View view : this.firstPageViews) {
		    	Button watchButton = (Button)view.findViewById(R.id.btngo);
		    	watchButton.setOnClickListener(pageClickListener);
		    }
		    // One indicator per page. The first starts active and the rest normal;
		    // GuidePageChangeListener is given this activity to change them as pages are swiped.
		    indicators = new ImageView[allPageViews.size()];
		    guideRoot = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
		    indicatorGroup = (ViewGroup) guideRoot.findViewById(R.id.viewGroup);
		    guidePager = (ViewPager) guideRoot.findViewById(R.id.guidePages);
		    for (int i = 0; i < allPageViews.size(); i++) {    
		        indicatorView = new ImageView(this);
		        // LinearLayout.LayoutParams takes pixels, so each dot is 20 by 20 px whatever the
		        // screen density.
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		        params.setMargins(12, 3, 12, 50);
		        indicatorView.setLayoutParams(params);
		        indicatorView.setPadding(20, 0, 20, 0);
		        indicators[i] = indicatorView;
		        if (i == 0) {
		            indicators[i].setBackgroundResource(R.drawable.indicator_small_active);
		        } else {
		            indicators[i].setBackgroundResource(R.drawable.indicator_small_normal);
		        }
		        indicatorGroup.addView(indicators[i]);
		    }
		    // The guide root must be the content view before the findViewById calls below, which
		    // look up the tip, image and download views inside it.
		    setContentView(guideRoot);
		    // The agreement dialog opens together with the guide when startMode is 1 or 2, or when
		    // dialogMode is 1.
		    if((startMode==1||startMode==2||dialogMode==1)) {
		        showAgreementDialog();
		    }
		    // 协议PDF地址
		    pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() 
		    					+ "/" + DBConfigReader.getSDSourcePathName() + "ysxy.pdf");
		    // 设置适配器
		    guidePager.setAdapter(new GuidePagerAdapter(this));    
		    guidePager.setOnPageChangeListener(new GuidePageChangeListener(this));  
		    pdfNameView = (TextView) findViewById(R.id.pdf_name);
		    findViewById(R.id.close_img).setOnClickListener(new CloseTipClickListener(this));
		    zoomImageView = (ZZoomImageView) findViewById(R.id.z_img);
		    zoomImageView.setOnClickListener(new HideViewClickListener(this));
		    downloadingLayout = (LinearLayout) findViewById(R.id.downing);
		    
		} else {
			new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
			.setTitle("提示").setIcon(android.R.drawable.ic_dialog_info)
			.setMessage("请检查网络连接！").setCancelable(false)
			.setNegativeButton("知道了",new GuideCancelListener(this)).show();
		}
	}


	

	private ViewGroup indicatorGroup;
	/**
	 * Field initialisers run when the activity is constructed, so this listener already exists
	 * when init attaches it.
	 */
	private View.OnClickListener pageClickListener = new GuideDetailClickListener(this);
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1001 is handled; loading was created in onCreate.
		if (requestCode == 1001) {
			if (loading != null){
				loading.dismiss();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefsName=DBConfigReader.getSharedPreferencesName();
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		loading = new LoadingDialog(this);
		appContext = this.getApplicationContext();
		// The "SSLSESSION" preferences are handed to the base class through setSharedPreferences
		// before any request is made.
		sslPrefs = appContext.getSharedPreferences("SSLSESSION", appContext.MODE_PRIVATE);
		setSharedPreferences(sslPrefs);
		// The agreement request is the last step of onCreate, after prefs, loading and sslPrefs
		// are ready.
		Privcy();
		
			
	}

	
	/**
	 * pdf文档下载方法
	 * @Title saveFile
	 * @Param savePath pdf文档的输出路径
	 * @Param is pdf文档的获取流
	 */
	public void saveFile(File savePath, InputStream is){
		// Copies the stream to savePath in 1 KB chunks and counts the bytes for the log, then
		// notifies the handler and records PDFPath. On any exception the handler gets no message
		// and PDFPath keeps its old value. The input stream is left for the caller to close.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savePath);
			byte[] buffer = new byte[1024];
			int len = 0;
			int data = 0;
			while((len=is.read(buffer))!=-1){
				fos.write(buffer, 0, len);
				data+=len;
			}
			fos.close();
			handler.sendEmptyMessage(77);
			Log.i("DOWNLOAD","download success"+data);
			PDFPath =  savePath.getAbsolutePath();
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					// Closing again after the close in the try block has no effect; this close
					// matters only when an exception skipped the first one.
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 显示pdf
	 * @Title setPdfImg
	 */
	public void setPdfImg() {
		// The loading dialog shown by startDownPdf is dismissed before PdfActivity opens with the
		// first agreement's title and the saved path.
		DisLoading();
		Intent intent = new Intent(this, PdfActivity.class);
		intent.putExtra("PDFTITLE", firstTitle);
		intent.putExtra("PDFPATH", PDFPath);
		startActivityForResult(intent, 1001);
	}
	
	/**
	 * 下载pdf文件
	 * @Title startDownPdf
	 */
	public void startDownPdf() {
		// Loading is shown first, and the download runs on its own thread so network I/O stays off
		// the UI thread.
		ShowLoading(null);
		new Thread(new PdfDownloader(this)).start();		
	}
	
	
}
