/*
 * Uploads one local file as a multipart form post on a background thread and reports start,
 * progress and outcome to a NetworkUploadCallback. The constructor stores the file, the extra form
 * fields and the callback. Execution runs onPreExecute, then doInBackground, then onPostExecute.
 * The background step returns either a failure String or a Map with "isSucceed" and "data" keys,
 * and onPostExecute turns that into a callback call. Progress from the HTTP request is passed
 * through publishProgress, so callback.onProgress runs on the UI thread.
 */
package cn.com.brivotia.mobile.android.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadTask extends AsyncTask<String, Integer, Object> {

    private Map<String, String> formParams;

    private File file;

    private NetworkInterface.NetworkUploadCallback callback;

    public UploadTask(File file, Map<String, String> formParams, NetworkInterface.NetworkUploadCallback callback) {
        this.formParams = formParams;
        this.file = file;
        this.callback = callback;
    }

    /**
     * The argument array must hold at least three strings in this order: server URL, the form
     * field name for the file, and the CA file path.
     */
    protected Object upload(String... serverUrlAndCaPathArr) {
        Object returnValueObj = null;

        String url = serverUrlAndCaPathArr[0];
        String filePathField = serverUrlAndCaPathArr[1];

        InfosecHttpParam httpParam = new InfosecHttpParam();
        httpParam.setServerURL(url);
        httpParam.setCaFile(serverUrlAndCaPathArr[2]);

        // A missing file yields a plain String rather than a Map, and onPostExecute passes it
        // straight to onFailed.
        if (!this.file.exists()) {
            returnValueObj = "文件不存在，上传失败";
        } else {
            InfosecHttpRequest request = new InfosecHttpRequest();
            request.setProgressCallback(new UploadProgressCallback(this));

            // 表单参数
            final Iterator<Map.Entry<String, String>> iterator = formParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                // Each value is sent as raw bytes in the platform's default charset. A null value
                // in formParams throws here.
                request.formAddBuffer(next.getKey(), next.getValue().getBytes(), null, null);
            }

            // 要上传的文件
            request.formAddFile(filePathField, this.file.getPath(), null);

            final String postResponse = request.postForm(httpParam);
            Map<String, String> returnValueMap = new HashMap<>();
            // An empty or null response counts as failure. The data then becomes "errNo:errMsg",
            // for example "12:timeout".
            if (TextUtils.isEmpty(postResponse)) {
                returnValueMap.put("isSucceed", "false");
                returnValueMap.put("data", String.valueOf(request.getErrNo()).concat(":").concat(request.getErrMsg()));
            } else {
                returnValueMap.put("isSucceed", "true");
                returnValueMap.put("data", postResponse);
            }

            returnValueObj = returnValueMap;
        }

        return returnValueObj;
    }

    /**
     * progressArr[0] is the total count and progressArr[1] the current amount, in the order
     * UploadProgressCallback publishes them.
     */
    protected void reportProgress(Integer... progressArr) {
        super.onProgressUpdate(progressArr);
        callback.onProgress(progressArr[0], progressArr[1]);
    }

    @Override
    protected Object doInBackground(String... objArr) {
        return upload(objArr);
    }

    @Override
    protected void onPostExecute(Object resultObj) {
        super.onPostExecute(resultObj);

        // A String result only comes from the missing-file branch. Every other result is the Map
        // built in upload.
        if (resultObj instanceof String) {
            this.callback.onFailed((String) resultObj);
            return;
        }
        final Map returnValueMap = (Map) resultObj;
        final String data = (String) returnValueMap.get("data");
        if (TextUtils.equals("true", (CharSequence) returnValueMap.get("isSucceed"))) {
            this.callback.onSucceed(data);
        } else {
            this.callback.onFailed(data);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected void onProgressUpdate(Integer... progressArr) {
        reportProgress(progressArr);
    }

    static class UploadProgressCallback implements InfosecHttpRequest.ProgressCallback {
        final UploadTask task;

        UploadProgressCallback(UploadTask task) {
            this.task = task;
        }

        @Override
        public void onProgress(long count, long current, float percent) {
            // publishProgress queues the pair for onProgressUpdate on the UI thread. The long
            // values are narrowed to int, and percent is dropped.
            task.publishProgress((int) count, (int) current);
        }
    }
}
