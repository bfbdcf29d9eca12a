/*
 * Shows a searchable list of bank branch entries with a side letter index and a floating letter
 * hint. onCreate wires the search, item-click and letter-select listeners, then calls
 * getBankInfoData. That method reads XML from the file path stored under "BankInfoFileName" in
 * SharedPreferences, or from a bundled asset, parses it, and appends the entries to both lists
 * before signalling the handler. getBankInfo downloads fresh XML over HTTP to external storage,
 * records its path and then calls getBankInfoData. The overlay TextView is attached to the window
 * in onCreate or onRestart and detached in onStop, and windowManager tracks whether it is
 * attached.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitix.core.parser.BankInfoParser;
import com.melvitix.core.support.ResultInfo;
import com.melvitix.core.support.SystemHelper;
import com.melvitix.core.view.MyLetterListView;
import com.melvitix.domain.DBConfigReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;

/**
 * 开户行信息
 */
public class BankInformationActivity extends Activity {
	EditText searchEditText;
	// 列表数据
	List<ResultInfo> bankInfos;
	
	//过滤后列表数据
	List<ResultInfo> filteredBankInfos;
	
	
	/**
	 * Read from the launching intent's "displayItem" extra in onCreate.
	 */
	int displayItem;

	ListView bankInfoListView;
	BankInformationAdapter bankInfoFilter;

	
	/**
	 * Non-null only while overlayView is attached, so onRestart and onStop use it to decide
	 * whether to add or remove the overlay.
	 */
	private WindowManager windowManager;
	/** 右侧字母列表 */
	private MyLetterListView letterListView;
	/** 选中的字母提示框 */
	TextView overlayView;
	/** 字母提示框的删除动线程 */
	HideViewRunnable adapter;
	/** 列表中首字母 */
	HashMap<String, Integer> sectionIndexMap;
	/** 显示字母列表 */
	String[] sectionLetters;
	
	/**
	 * Set in onCreate from DBConfigReader and names the SharedPreferences file that holds the
	 * downloaded XML path.
	 */
	private String preferencesName = "";
	
	private Context appContext;
	SharedPreferences preferences;
	
	/**
	 * Receives message 0 after each call to getBankInfoData, including a call whose parse failed.
	 */
	final Handler handler = new BankInfoHandler(this);
	
	/**
	 * Returns "#" for null or blank input, otherwise the upper-cased first non-space character if
	 * it is an ASCII letter; for example "  abc" gives "A", while "1bank" or a Chinese name gives
	 * "#".
	 */
	final String getSectionLetter(String item) {
		String bankname = item;
		String sectionName = "#";
		if (bankname == null) {
			return sectionName;
		} else {
			if (bankname.trim().length() == 0) {
				return sectionName;
			}
			char firstChar = bankname.trim().substring(0, 1).charAt(0);
			// 判断是否为英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			// The first character is matched on its own, so the "+" in the pattern only ever sees
			// one letter.
			if (pattern.matcher(firstChar + "").matches()) {
				sectionName = (firstChar + "").toUpperCase();
			}
			return sectionName;
		}
	}

	/**
	 * Adds the hint as a separate application-level window that is neither touchable nor
	 * focusable, so it floats over the list without taking input.
	 */
	private void addOverlayView() {
		overlayView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlayView.setBackgroundColor(Color.TRANSPARENT);
		// Starts hidden and stays so until other code makes it visible.
		overlayView.setVisibility(View.INVISIBLE);
		LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayView, lp);
	}

	/**
	 * 取得开户行信息数据
	 */
	public void getBankInfo() {
		try {
			String viewIndex = "bankInfo";
			String versionNo = DBConfigReader.getBankInfoUrl();
			URL url = new URL(versionNo);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 连接方式
			con.setRequestMethod("GET");
			// 连接超时
			con.setConnectTimeout(10000);

			// Only HTTP 200 is handled; any other status leaves the stored file and the lists
			// unchanged.
			if (con.getResponseCode() == 200) {
				InputStream inputStream = null;
				try {
					// 读取二进制流
					inputStream = con.getInputStream();
					File sourcePath;
					File sourceCodePath;
					File BankInfoFile;

					// Builds <external storage>/<source path name>/bankInfo/BankInformation.xml;
					// the parent folder is created before the child because mkdir creates only one
					// level.
					File sdCard = Environment.getExternalStorageDirectory();

					sourcePath = new File(sdCard + "/"
							+ DBConfigReader.getSDSourcePathName());
					if (!sourcePath.exists()) {
						sourcePath.mkdir();
					}

					sourceCodePath = new File(sourcePath.getPath() + "/"
							+ viewIndex);
					if (!sourceCodePath.exists()) {
						sourceCodePath.mkdir();
					}

					BankInfoFile = new File(sourceCodePath.getPath() + "/"
							+ "BankInformation.xml");
					if (!BankInfoFile.exists()) {
						BankInfoFile.createNewFile();
					}

					// The path is saved before the download is written, so from then on
					// getBankInfoData reads this file whenever it exists instead of the asset.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("BankInfoFileName", BankInfoFile.getPath());
					editor.commit();

					FileOutputStream fileOutputStream;
					fileOutputStream = new FileOutputStream(BankInfoFile);
					try {
						// The whole response is read into memory and written in one call, and the
						// finally block closes the file even if the write throws.
						fileOutputStream.write(new SystemHelper(this)
								.readStream(inputStream));
					} finally {
						fileOutputStream.close();
					}
					
					// Reloads from the file just written; the new entries are appended to whatever
					// bankInfos and filteredBankInfos already hold.
					getBankInfoData();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得开户行信息列表数据
	 */
	public void getBankInfoData() {
		List<ResultInfo> list;
		InputStream is = null;
		try {
			// A stored path is used only if that file still exists; otherwise the copy bundled in
			// assets is read.
			String bankInfoFileName = preferences.getString("BankInfoFileName", null);
			if (bankInfoFileName != null && new File(bankInfoFileName).exists()) {
				is = new FileInputStream(bankInfoFileName);
			} else {
				is = getSourceInputStream("bankinfo/bankinfo.xml");
			}
			InputStreamReader isReader = new InputStreamReader(is, "utf-8");
			InputSource source = new InputSource(isReader);

			BankInfoParser parser = new BankInfoParser();
			list = parser.parse(source);

			// Only entries with a non-null detail are kept, and each one goes into both lists, so
			// the filtered list starts out equal to the full list.
			for (int i = 0; i < list.size(); i++) {
				// 开户行条目
				if (list.get(i).getDetail() != null) {
					bankInfos.add(list.get(i));
					filteredBankInfos.add(list.get(i));
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		handler.sendEmptyMessage(0);
	}

	/**
	 * 读取assets中的文件
	 * 
	 * @param name
	 *            文件名(包含路径)
	 * @return 文件输入流，读取失败时为null
	 */
	public InputStream getSourceInputStream(String name) {
		// Returns null if the asset cannot be opened; getBankInfoData then fails when it builds
		// its reader and logs the exception.
		InputStream stream = null;

		try {
			stream = appContext.getResources().getAssets().open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this.getApplicationContext();
		setContentView(R.layout.bank_info);
		
		preferencesName = DBConfigReader.getSharedPreferencesName();
		displayItem = this.getIntent().getExtras().getInt("displayItem");
		
		// Both lists must exist before getBankInfoData runs, because it appends to them.
		bankInfos = new ArrayList<ResultInfo>();
		filteredBankInfos = new ArrayList<ResultInfo>();
		preferences = this.getSharedPreferences(preferencesName, 0);
		
		//设置输入框改变监听
		searchEditText = (EditText) this.findViewById(R.id.search_et);
		searchEditText.addTextChangedListener(new SearchTextWatcher(BankInformationActivity.this));
		
		//开户行列表
		bankInfoListView = (ListView) this.findViewById(R.id.bankinfo_lv);
		bankInfoListView.setOnItemClickListener(new FavoriteItemClickListener(
				BankInformationActivity.this));
		//字母索引
		letterListView = (MyLetterListView) this
				.findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnLetterSelectListener(new BankInfoSelectListener(BankInformationActivity.this));
		// Starts empty here and is not filled in onCreate itself.
		sectionIndexMap = new HashMap<String, Integer>();
		// 取得数据
		getBankInfoData();
		adapter = new HideViewRunnable(BankInformationActivity.this);
		addOverlayView();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop sets windowManager to null after removing the overlay, so the overlay is re-added
		// only when a stop has come before this restart.
		if (windowManager == null) {
			addOverlayView();
		}
	}

	@Override
	protected void onStop(){
		super.onStop();
		//释放字母指示框
		if(windowManager!=null){
			windowManager.removeView(overlayView);
			windowManager = null;
		}
	}

}
