/*
 * Prunes the log directory on its own thread, down to the files named for today and the previous
 * 29 days. Matching files are copied to a temp directory, the log directory is emptied, and then
 * the copies are moved back.
 */
package utils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeleteLogThread extends Thread {

    @Override
    public void run() {
        super.run();
        try {
            List<String> logFiles = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
            Calendar calendar = Calendar.getInstance();
            // i runs from 1 to 29, so with today's file added after the loop at most 30 logs
            // survive, and a file dated 30 days ago is deleted.
            for (int i = 1; i < 30; i++) {
                //日历往前推 i 天
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, -1*i);
                // Names are util_, the date as yyyy_MM_dd, an underscore, the package name and
                // .txt; a file named any other way is deleted.
                String filename = "util_" + sdf.format(day.getTime()) + "_" + AppUtils.getAppPackageName() + ".txt";
                if (FileUtils.isFileExists(Constant.LogFilePath + filename)) {
                    FileUtils.createOrExistsFile(Constant.TempLogFilePath + filename);
                    FileUtils.copy(Constant.LogFilePath + filename, Constant.TempLogFilePath + filename);
                    logFiles.add(filename);
                }
            }
            String filename = "util_" + sdf.format(calendar.getTime()) + "_" + AppUtils.getAppPackageName() + ".txt";
            if (FileUtils.isFileExists(Constant.LogFilePath + filename)) {
                FileUtils.createOrExistsFile(Constant.TempLogFilePath + filename);
                FileUtils.copy(Constant.LogFilePath + filename, Constant.TempLogFilePath + filename);
                logFiles.add(filename);
            }
            //删除所有文件
            FileUtils.deleteAllInDir(Constant.LogFilePath);
            //将保留的日志移回日志目录
            for (String s : logFiles
            ) {
                FileUtils.createOrExistsFile(Constant.LogFilePath + s);
                FileUtils.move(Constant.TempLogFilePath + s, Constant.LogFilePath + s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
