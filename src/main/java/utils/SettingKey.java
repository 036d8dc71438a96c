/*
 * Key strings, implicitly public static final as interface fields, naming connection and reboot
 * settings.
 */
package utils;

public interface SettingKey {
    //读取xml内连接格式
     String ApiHost = "APIHOST";
     String WebSiteHost = "WEBSITEHOST";
     String FTPHost = "FTPHOST";
     String FTPPort = "FTPPORT";
     String IsReBoot="IsReBoot";

}
