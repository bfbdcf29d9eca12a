package cn.com.brivotia.mobile.android.net;

class UploadProgressCallback implements InfosecHttpRequest.ProgressCallback {
    final UploadTask task;

    UploadProgressCallback(UploadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long count, long current, float percent) {
        // The long counts are cast to int before they are published.
        task.publishProgress((int) count, (int) current);
    }
}
