/*
 * Callback passed to DownloadResponseBody through getDownloadService to receive download progress
 * as an integer.
 */
package cn.lorleria.esopkanban.net;

public interface DownloadListener {

    void onProgress(int progress);

}
