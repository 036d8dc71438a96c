/*
 * Holds process-wide settings as static fields; the fields without final can be reassigned at
 * runtime, and every reader sees the change.
 */
package utils;

import com.blankj.utilcode.util.PathUtils;

public class Constant {


    public static String APIHOST = "https://10.110.0.11:1567/";// webservice调试基地址
    public static String WEBSITEHOST = "https://10.110.0.11:1566/";//网站调试地址
    public static final boolean IsDebug = false;//测试模式下 才打开调试代码



    public static final boolean isTimingReboot=true;//true打开重新加载  false关闭重新加载
    /**
     * 30 seconds: 1000 ms times 30.
     */
    public static final int UpdateTime = 1000 * 30;
    public static final int UpdateWhat = 1;
    public static boolean isUpdate = false;//是否自动更新，避免重复启动而重复更新会崩溃


    //FTP用户名密码
    public static String FtpHost = "10.110.0.11";
    public static int FtpPort = 6888;
    public static String FtpUser = "mes";
    public static String FtpPwd = "FTP_PASSWORD_PLACEHOLDER";

    public static String AppCode = "ESOPKanBan";
    public static final String ErrorEMail = "error-report@mail.example";

    //本地 ftp同步的目 录，暂时 不 更改

    public static final String LocalFTPRootPath = PathUtils.getExternalAppDataPath() + "/fpt/";

    /**
     * Computed once at class load from the app's external data path; DeleteLogThread keeps
     * retained logs here and stages them in TempLogFilePath.
     */
    public static final String LogFilePath = PathUtils.getExternalAppDataPath() + "/files/log/";//日志文件目录

    public static final String TempLogFilePath = PathUtils.getExternalAppDataPath() + "/files/temp/";//日志文件临时目录

    /**
     * Starts as null, unlike KBCode, which starts empty, so readers must check for null.
     */
    public static String KBID = null;//当前看板ID

    public static String KBCode = "";

    public static int RequestCount = 0;//KBID请求的长度，为0重新赋值

    public static int PDFSinglePagerTimer = 3000;
}
