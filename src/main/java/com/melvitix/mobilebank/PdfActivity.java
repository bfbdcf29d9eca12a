/*
 * Shows a PDF file as a scrolling list of page images. onCreate takes the path and title from the
 * PDFPATH and PDFTITLE extras and checks that the file exists before calling initPDF. initPDF
 * opens the file read-only, renders every page with PdfRenderer into a bitmap as wide as the
 * screen, and hands the array to a BitmapArrayAdapter for the ListView. A missing file, or a
 * renderer that cannot open it, shows a toast and finishes the screen.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitix.customviews.adapter.BitmapArrayAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PdfActivity extends BaseActivity {

    private ListView listView;
    private String pdfPath = "";
    private String pdfTitle = "";
    private TextView titleView;

    private Bitmap pageBitmap;

    public void initPDF() {
        titleView.setText(pdfTitle);
        findViewById(R.id.pdf_back).setOnClickListener(new PdfCloseClickListener(this));

        System.out.println("FDFDFDFDFD:PDF" + "开始加载PDF");
        System.out.println("FDFDFDFDFD:PDF" + pdfPath);
        File file = new File(pdfPath);
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (
                FileNotFoundException e) {
            e.printStackTrace();
        }

        PdfRenderer mPdfRenderer = null;
        try {
            // A file that is not a readable PDF raises IOException here, which shows the toast and
            // returns before any view is filled.
            mPdfRenderer = new PdfRenderer(fileDescriptor);
        } catch (
                IOException e) {
            e.printStackTrace();
            ShowToast("文件加载失败，请稍后重试！");
            finish();
            return;
        }

        //获取总的页数
        int renderCount = mPdfRenderer.getPageCount();
        // All pages are rendered up front and kept in memory together.
        Bitmap[] bitmaps = new Bitmap[renderCount];

        float mdencity = this.getResources().getDisplayMetrics().density;//屏幕密度
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        float mWidths = localDisplayMetrics.widthPixels;//屏幕宽度
        float mHeights = localDisplayMetrics.heightPixels;//屏幕高度

        for (int i = 0; i < renderCount; i++) {
            PdfRenderer.Page mPage = mPdfRenderer.openPage(i);

            // Keeps the page's aspect ratio at screen width: a 612 by 792 page on a 1080 px screen
            // gives 792 * 1080 / 612 = 1397.6, cut to 1397. At 2 bytes per ARGB_4444 pixel, that
            // is about 3 MB per page.
            pageBitmap = Bitmap.createBitmap((int) mWidths, (int) (mPage.getHeight() * mWidths / mPage.getWidth()), Bitmap.Config.ARGB_4444);

            // A null clip and a null transform make the page fill the whole bitmap.
            mPage.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            bitmaps[i] = pageBitmap;
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next is opened.
            mPage.close();
        }
        mPdfRenderer.close();

        //用这个适配器来绑定listview
        BitmapArrayAdapter structureAdapter = new BitmapArrayAdapter(this, R.layout.listview_adapter, bitmaps);
        listView = (ListView) findViewById(R.id.pdf_view);
        listView.setAdapter(structureAdapter);
        listView.setOnItemClickListener(new PdfItemClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfPath = getIntent().getStringExtra("PDFPATH");
        pdfTitle = getIntent().getStringExtra("PDFTITLE");
        setContentView(R.layout.activity_pdfactivity);

        titleView = (TextView) findViewById(R.id.pdf_title);
        File f = new File(pdfPath);
        // The existence check keeps initPDF from running on a missing path.
        if (!f.exists()) {
            System.out.println("======PDF文件不存在");
            ShowToast("文件加载失败，请稍后重试！");
            finish();
        } else {
            initPDF();
        }
    }
}
