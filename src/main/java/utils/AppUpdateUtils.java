/*
 * Resolves a per-app storage directory, preferring external storage and falling back to internal
 * storage, and creates it if it is absent. It also builds file paths inside a download
 * subdirectory. getDownAppFile calls getCacheDirectory, which tries getExternalCacheDirectory
 * first and calls getInternalCacheDirectory only when that returns null.
 */
package utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;

import java.io.File;

/**
 * 更新app的工具类
 */
public class AppUpdateUtils {
    public AppUpdateUtils() {
    }

    /**
     * 获取缓存文件夹——手机内存缓存，或者sdCard缓存；优先使用sdCard缓存
     *
     * @param context     上下文
     * @param name        下级目录名称
     * @return java.io.File
     **/
    public static File getCacheDirectory(Context context, String name) {
        // The external lookup returns null only when storage is not mounted, so that is the case
        // that reaches the internal fallback.
        File appCacheDir = getExternalCacheDirectory(context, name);
        if (appCacheDir == null)
            appCacheDir = getInternalCacheDirectory(context, name);

        if (appCacheDir == null) {
            LogUtils.e("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            // A failed mkdirs is only logged, and the path is still returned to the caller.
            if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                LogUtils.e("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
            }
        }

        return appCacheDir;
    }

    /**
     * 获取缓存文件夹——sdCard缓存
     * 目录格式为：/storage/sdCard/Android/data/包名/cache/type
     *
     * @param context     上下文
     * @param name        下级目录名称
     * @return java.io.File
     **/
    public static File getExternalCacheDirectory(Context context, String name) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // An empty or null name selects the external cache directory; any other name selects a
            // subdirectory of the external files directory, so "download" gives
            // .../Android/data/<package>/files/download rather than a cache path.
            if (TextUtils.isEmpty(name)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                appCacheDir = context.getExternalFilesDir(name);
            }

            if (appCacheDir == null) {
                // Used when the Context gives no directory; the path is assembled by hand under
                // the package's cache folder.
                appCacheDir = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/cache/" + name);
            }

            if (appCacheDir == null) {
                LogUtils.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    LogUtils.e("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            // When storage is not mounted, nothing is created and null is returned.
            LogUtils.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }

        return appCacheDir;
    }

    /**
     * 获取缓存文件夹——手机内存缓存
     * 目录格式为：包名/file/type
     *
     * @param context     上下文
     * @param name        缓存目录名称
     * @return java.io.File
     **/
    public static File getInternalCacheDirectory(Context context, String name) {
        File appCacheDir;
        // This follows the external rule: an empty name gives the app cache directory, and any
        // other name gives a subdirectory of the files directory.
        if (TextUtils.isEmpty(name)) {
            appCacheDir = context.getCacheDir();//这个文件会在手机上的该应用程序的包目录下的    cache目录，/data/data/<package name>
        } else {
            appCacheDir = new File(context.getFilesDir(), name);//自己定义的缓存路径
        }

        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                LogUtils.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
            }
        }

        return appCacheDir;
    }

    /**
     * Joins the resolved download directory with name, so "app.apk" gives <download dir>/app.apk;
     * the file itself is not created here.
     */
    public static File getDownAppFile(Context context,String name){
        String dirPath = getCacheDirectory(context, "download").toString();
        return new File(dirPath, name);
    }
}
