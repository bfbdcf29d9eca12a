/*
 * Hides the loading dialog on every message, then acts on the message code. Code 1001 either
 * starts a PDF download or opens the protocol text in GuideHtmlActivity, codes 1002 and 1003 show
 * error toasts, and 1004 opens the PDF at PDFPath in PdfActivity. Messages run on the looper this
 * handler was created with.
 */
package com.melvitix.mobilebank;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class FaceAuthHandler extends Handler {

    final FaceAuthActivity activity;

    FaceAuthHandler(FaceAuthActivity act) {
        this.activity = act;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is dismissed before the switch, so it also closes for unknown codes.
        activity.loading.dismiss();
        switch (msg.what) {
            case 1001:
                // The choice depends on the _isPdf flag; the HTML branch passes _content and
                // _title as extras.
                if (activity._isPdf) {
                    activity.startDownPdf1(activity._pdfUrl);
                } else {
                    Intent intent = new Intent(activity,
                            GuideHtmlActivity.class);
                    intent.putExtra("text", activity._content);
                    intent.putExtra("title", activity._title);
                    activity.startActivity(intent);
                }
                break;
            case 1002:
                Toast.makeText(activity, "PDF下载失败", Toast.LENGTH_SHORT).show();
                break;
            case 1003:
                Toast.makeText(activity, "获取协议失败", Toast.LENGTH_SHORT).show();
                break;
            case 1004:
                Intent intent1 = new Intent(activity, PdfActivity.class);
                intent1.putExtra("PDFTITLE", activity._title);
                intent1.putExtra("PDFPATH", activity.PDFPath);
                // This 1001 is an activity request code and has nothing to do with the 1001
                // message code above.
                activity.startActivityForResult(intent1,
                        1001);
                break;
            default:
                break;
        }

    }
}
