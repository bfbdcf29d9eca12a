/*
 * Shows the photo kept as a Base64 string under CUSTOM_PHOTO in the CUSTOM_PHOTO preferences,
 * oriented by the CUSTOM_PHOTO boolean extra. Retake and clip are handled by separate listener
 * classes built with this activity. When a child started with request code 2023013101 ends with
 * RESULT_OK, its CUT_PHOTO value is passed on to this screen's caller and the screen closes.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvitix.util.ImageCodec;

public class CustomShowImageActivity extends BaseActivity {

    private final String tag = "CustomShowImageActivity";

    private ImageView imageView;
    private SharedPreferences prefs;
    private final String takeAgainKey = "TAKE_AGAIN";         //重拍的key

    private final int requestCode = 2023013101;          //剪裁requestcode
    private final int quality = 100;

    private LinearLayout backLayout;
    private LinearLayout submitLayout;

    public static final String CUSTOM_PHOTO = "CUSTOM_PHOTO";

    boolean isCustomPhoto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_showimage_layout);
        // 属性配置文件
        prefs = getSharedPreferences(CUSTOM_PHOTO, MODE_PRIVATE);

        isCustomPhoto = getIntent().getBooleanExtra(CUSTOM_PHOTO, true);

        initView();

    }

    public void initView() {

        // 重拍
        backLayout = (LinearLayout) findViewById(R.id.custom_showimage_back);
        // 确定
        submitLayout = (LinearLayout) findViewById(R.id.custom_showimage_submit);
        //  显示的图片
        imageView = (ImageView) findViewById(R.id.custom_showimage_img);

        // 从SharedPreferences获取照片的base64编码
        String cusomPhoto = prefs.getString(CUSTOM_PHOTO, "");
        // 将照片的base64编码转化为bitmap
        Bitmap cameraBitmap = (new ImageCodec()).base64ToBitmap(cusomPhoto);
        // isCustomPhoto picks the orientation applied by ImageCodec; it defaults to true when the
        // extra is absent.
        cameraBitmap = (new ImageCodec()).orientBitmap(cameraBitmap, isCustomPhoto);
        // 在imageview中显示bitmap
        imageView.setImageBitmap(cameraBitmap);
        
        backLayout.setOnClickListener(new CustomShowImageRetakeListener(this));
        submitLayout.setOnClickListener(new CustomShowImageClipListener(this));
        
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			// -1 is forwarded when the extra is absent; ClipPictureActivity sends 0 with
			// RESULT_OK.
			int cutOver = data.getIntExtra("CUT_PHOTO", -1);

			
			Intent intent = new Intent();
			intent.putExtra("CUT_PHOTO", cutOver);
			setResult(Activity.RESULT_OK,intent);
			finish();
			//返回上一个页面带着key值

		}

	}
    
   
}
