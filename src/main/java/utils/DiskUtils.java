/*
 * Reports whether the data partition has enough free space, returning false once the free
 * percentage, rounded up, drops below 15.
 */
package utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

public final class DiskUtils {


    public static boolean checkDiskSize(Context context) {
        String path = Environment.getDataDirectory().getPath();
        LogCat.e("size->", "root path is " + path);
        StatFs statFs = new StatFs(path);
        long blockSizeLong = statFs.getBlockSize();  //块容量
        long blockCountLong = statFs.getBlockCount();  //表示文件总块数
        long availableBlockLong = statFs.getAvailableBlocks();  //表示可用的总块数
        // Block counts times block size give byte totals; used space is total minus available.
        long availableSize = availableBlockLong * blockSizeLong;//可用内存
        long allSize = blockCountLong * blockSizeLong;//总共内存
        long usedSize = allSize - availableSize;//已使用内存
        String usedSizeSt = Formatter.formatFileSize(context, usedSize);//已使用内存 字符串
        String availableSizeSt = Formatter.formatFileSize(context, availableSize);//可用内存 字符串
        String allSizeSt = Formatter.formatFileSize(context, allSize);//总共内存 字符串
        LogCat.e("已使用->" + usedSizeSt);//一共用了多少部分
        LogCat.e("剩余->" + availableSizeSt);//剩余多少
        LogCat.e("总共->" + allSizeSt);//总共


        double rest = (double) availableSize * 100 / allSize;
        LogCat.e(rest);
        //数值向上取整
        LogCat.e(Math.ceil(rest));

        // Because of rounding up, the result stays true down to just over 14 percent: 9 GB free of
        // 64 GB is 14.06, ceil 15, true; 8.9 of 64 is 13.9, ceil 14, false.
        if (Math.ceil(rest) < 15) {
            return false;
        } else {
            return true;
        }
    }
}
