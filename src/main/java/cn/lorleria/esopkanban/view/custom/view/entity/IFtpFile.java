package cn.lorleria.esopkanban.view.custom.view.entity;

import java.util.List;

/**
 * FileName: IFtpFile
 * Description : FTP 文件名回调
 */
public interface IFtpFile {
    /**
     * Receives the file names listed under the current FTP path.
     */
    void getCurrentPathFtpFile(List<String> ftpFiles);
}
