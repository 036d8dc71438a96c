package cn.lorleria.esopkanban.view.custom.view.entity;

import org.litepal.crud.DataSupport;

/**
 * A file fetched over FTP: its path relative to the FTP root, the server's timestamp, and where it is kept.
 */
public class LocalDownloadData extends DataSupport {
    private String fileName;
    private String downloadTime;
    private String localPath;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
