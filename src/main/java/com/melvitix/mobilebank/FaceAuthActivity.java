/*
 * Shows a consent line for a named agreement with a checkbox and buttons for closing, starting
 * authentication and opening the agreement, each handled by its own listener class. startDownPdf1
 * shows a loading indicator and runs PdfDownloadTask on a new thread. saveFile1 writes a
 * downloaded stream to disk and reports success or failure to FaceAuthHandler by message code. A
 * child started with request code 11 has its result passed straight back to this screen's caller.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.CheckBoxL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FaceAuthActivity extends BaseActivity {
	
	public String _content = "";
	public String _pdfUrl = "";
	public String _title = "";
	public boolean _isPdf = false;
	public String _outTime = "";
	public String userValue = "";
	boolean isPdfLoading = false;
	
	public Handler handler = new FaceAuthHandler(this);
	public File file = null;
	
	public TextView mFaceTitle;
	public TextView mFaceToAuth;
	public CheckBoxL mFaceCheck;
	
	SharedPreferences prefs;
	
	public String PDFPath = "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 is reused as the result code and the data is forwarded unchanged; other
		// codes are ignored.
		switch (requestCode) {
		case 11:
			setResult(requestCode, data);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.faceauth_layout);
		
		mFaceTitle = (TextView) findViewById(R.id.face_title);
		mFaceCheck = (CheckBoxL) findViewById(R.id.face_check);
		
		_outTime = getIntent().getStringExtra("time");
		userValue = getIntent().getStringExtra("userValue");
		String str_show = getIntent().getStringExtra("title");
		// The fixed prefix before the opening bracket is 8 characters long, so the span from index
		// 8 colours only the bracketed title.
		str_show = "本人已阅读并同意" + "《" + str_show + "》";
        SpannableStringBuilder sp = new SpannableStringBuilder(str_show); // 初始文本
        ForegroundColorSpan failNotice;
        failNotice = new ForegroundColorSpan(getColor(R.color.FaceTitle));
        sp.setSpan(failNotice, 8, str_show.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 从指定索引位置起设置为FaceTitle字体颜色
        mFaceTitle.setText(sp);

        prefs = getSharedPreferences(DBConfigReader.getSharedPreferencesName(), MODE_PRIVATE);
        
		
		
		findViewById(R.id.face_auth_back).setOnClickListener(new FaceAuthCloseListener(this));
		findViewById(R.id.face_toauth).setOnClickListener(new FaceAuthStartListener(this));
		mFaceTitle.setOnClickListener(new FaceAuthProtocolListener(this));
	}
	
	public void startDownPdf1(final String url) {
		ShowLoading(null);
		new Thread(new PdfDownloadTask(this, url)).start();
	}
	
	/**
	 * Copies the stream in 1 KB chunks, records the absolute path in PDFPath, then sends 1004; an
	 * exception anywhere in the copy sends 1002 instead. The input stream is left open for the
	 * caller to close.
	 */
	public void saveFile1(File file,InputStream inputStream) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int j = 0;
			while ((j = inputStream.read(b)) != -1) {
				fos.write(b, 0, j);
			}
			fos.close();
			PDFPath = file.getAbsolutePath();
			handler.sendEmptyMessage(1004);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1002);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
