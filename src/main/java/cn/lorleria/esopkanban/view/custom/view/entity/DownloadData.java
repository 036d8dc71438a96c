/*
 * Result of one FTP download attempt: outcome flag, relative file path, server timestamp and error
 * text.
 */
package cn.lorleria.esopkanban.view.custom.view.entity;

public class DownloadData {
    public String flag;
    public String filePath;
    public String downloadTime;
    public String ErrorMsg;
}
