/*
 * Downloads one file in the background and reports each stage to a NetworkDownloadCallback.
 * onPreExecute calls onStart on the UI thread, then doInBackground hands the url, file name and CA
 * file to downloadFile. Progress from InfosecHttpRequest passes through DownloadProgressCallback
 * and publishProgress to reportProgress. onPostExecute picks success or failure by the runtime
 * type of the result.
 */
package cn.com.brivotia.mobile.android.net;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadTask extends AsyncTask<String, Integer, Object> {
    private NetworkInterface.NetworkDownloadCallback callback;
    private File targetFile;

    public DownloadTask(File targetFile, NetworkInterface.NetworkDownloadCallback callback) {
        this.targetFile = targetFile;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // A File means success; a String or an Exception becomes the failure message; any other
        // result fires no callback.
        if (result instanceof File) {
            callback.onSucceed((File) result);
        } else if (result instanceof String) {
            callback.onFailed((String) result);
        } else if (result instanceof Exception) {
            callback.onFailed(((Exception) result).getMessage());
        }
    }

    /**
     * Expects at least two values, passed to onProgress as progress and max in that order.
     */
    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
        callback.onProgress(values[0], values[1]);
    }

    /**
     * params must hold the url at index 0, the file name at 1 and the CA file at 2. Returns the
     * target File, a failure String, or the MalformedURLException itself.
     */
    protected Object downloadFile(String... params) {
        Object result = null;
        String domain = params[0];

        URL tmpUrl = null;
        try {
            tmpUrl = new URL(domain);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return e;
        }
        String query = tmpUrl.getQuery();
        if (!TextUtils.isEmpty(query)) {
            String[] parameters = query.split("&");
            if (parameters != null && parameters.length > 0) {
                // URL-encode each query parameter value in place
                for (String parameter : parameters) {
                    // For "name=a b", '=' is at index 4, so valueStart is 5 and the value "a b" is
                    // encoded to "a+b". With no '=', valueStart is 0 and the whole part is
                    // encoded.
                    int valueStart = parameter.indexOf('=') + 1;
                    String param = parameter.substring(valueStart,
                            parameter.length());
                    domain = domain.replace(parameter,
                            parameter.substring(0, valueStart) + URLEncoder.encode(param));
                }
            }
        }

        String fileName = params[1];
        InfosecHttpParam httpParam = new InfosecHttpParam();
        httpParam.setServerURL(domain);
        httpParam.setCaFile(params[2]);

        // targetFile is treated as a directory; the download is written inside it under fileName.
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        File dirFile = new File(targetFile, fileName);
        result = dirFile;
        httpParam.setFilePath(dirFile.getPath());

        InfosecHttpRequest infosecHttpRequest = new InfosecHttpRequest();
        infosecHttpRequest.setProgressCallback(new DownloadProgressCallback(this));
        if (!infosecHttpRequest.downloadFile(httpParam)) {
            // The failure text has the form "errNo:errMsg", taken from the request after
            // downloadFile returns false.
            result = String.valueOf(infosecHttpRequest.getErrNo())
                    .concat(":").concat(infosecHttpRequest.getErrMsg());
        } else {
            // Even when the request reports success, a missing or empty file is still reported as
            // a failure.
            if (!dirFile.exists()) {
                result = "文件不存在，下载失败";
            } else if (dirFile.length() <= 0) {
                result = "文件大小错误，下载失败";
            }
        }
        return result;
    }

    /**
     * Static nested class holding the task so the request's progress events can reach its
     * protected publishProgress.
     */
    static class DownloadProgressCallback implements InfosecHttpRequest.ProgressCallback {
        final DownloadTask task;

        DownloadProgressCallback(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onProgress(long count, long current, float percent) {
            // Both long counts are narrowed to int; count becomes values[0] and current becomes
            // values[1].
            task.publishProgress((int) count, (int) current);
        }
    }
}
