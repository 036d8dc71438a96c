/*
 * String outcome codes for DownloadData.flag; IndexFragment's download task sets them, and its
 * result handler switches on them to decide what to save, delete or show.
 */
package cn.lorleria.esopkanban.view.custom.view.entity;

public interface DownloadFlag {
    String DownloadDone = "DownloadDone";
    String DownloadError = "DownloadError";
    String SocketError = "SocketError";
    String IOError = "IOError";
    String ServerError = "ServerError";
    String NoNewFile = "NoNewFile";
    String NoNewDefaultFile = "NoNewDefaultFile";
    String HasNewFile = "HasNewFile";
    String ServerNoFile = "ServerNoFile";
}
