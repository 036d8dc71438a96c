/*
 * Contract implemented by callers of DownloadAsyncTask; doInBackground gets the task so it can
 * call mPublishProgress.
 */
package cn.lorleria.esopkanban.view.custom.view;

import cn.lorleria.esopkanban.view.custom.view.entity.DownloadData;

public interface DownloadAsyncTaskCallback {
    DownloadData doInBackground(DownloadAsyncTask task, String... params);
    void onProgressUpdate(Long... values);
    void onPostExecute(DownloadData downloadData);
}
