package utils;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

/**
 * App log: each line goes to logcat and to today's file util_yyyy_MM_dd_&lt;package&gt;.txt in Constant.LogFilePath.
 */
public class LogCat {

    public static void init() {
        LogUtils.getConfig().setLog2FileSwitch(true).setDir(Constant.LogFilePath).setFilePrefix("util");
    }

    public static void e(Object... contents) {
        LogUtils.e(contents);
    }

    public static void eException(Exception e) {
        LogUtils.e(Log.getStackTraceString(e));
    }
}
