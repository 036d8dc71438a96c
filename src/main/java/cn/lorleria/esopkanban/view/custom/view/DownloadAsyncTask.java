/*
 * Thin AsyncTask adapter that forwards each lifecycle step to a DownloadAsyncTaskCallback.
 * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on the main
 * thread. mPublishProgress exposes the protected publishProgress so the callback can report
 * progress through the task it is handed.
 */
package cn.lorleria.esopkanban.view.custom.view;

import android.os.AsyncTask;

import cn.lorleria.esopkanban.view.custom.view.entity.DownloadData;

public class DownloadAsyncTask extends AsyncTask<String,Long, DownloadData> {
    private DownloadAsyncTaskCallback callback;
    public DownloadAsyncTask(DownloadAsyncTaskCallback callback){
        this.callback = callback;
    }
    @Override
    protected DownloadData doInBackground(String... params) {
        return callback.doInBackground(this, params);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        callback.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(DownloadData downloadData) {
        super.onPostExecute(downloadData);
        callback.onPostExecute(downloadData);
    }

    public void mPublishProgress(long progress){
        publishProgress(progress);
    }
}
