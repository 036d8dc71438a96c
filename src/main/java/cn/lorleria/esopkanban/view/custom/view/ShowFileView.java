/*
 * Shows content in a RelativeLayout: rich text or a URL in a WebView, or a file path that is first
 * fetched over FTP into Constant.LocalFTPRootPath and then shown as a video, an auto-paged PDF, an
 * Office document or an image. showFile hides the display children, picks a branch from the file
 * suffix and starts a DownloadAsyncTask with a flag saying whether a local copy exists. The task
 * hands its work to doInBackground here, which compares the server timestamp with the LitePal
 * LocalDownloadData record, downloads when needed and returns a DownloadData flag. onPostExecute
 * acts on that flag, saving a record and calling openFile, which dispatches on the suffix again to
 * the open method that makes one child visible. PDFs turn pages through a self-rescheduling
 * handler message, and release stops the video, document reader, task and page loop.
 */
package cn.lorleria.esopkanban.view.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.jzvd.JZDataSource;
import cn.lorleria.esopkanban.R;
import cn.lorleria.esopkanban.view.custom.view.entity.DownloadData;
import cn.lorleria.esopkanban.view.custom.view.entity.DownloadFileType;
import cn.lorleria.esopkanban.view.custom.view.entity.DownloadFlag;
import cn.lorleria.esopkanban.view.custom.view.entity.IVideoComplete;
import cn.lorleria.esopkanban.view.custom.view.entity.LocalDownloadData;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.litepal.crud.DataSupport;

import utils.Constant;
import utils.LogCat;

/**
 * Serves as its own callback for the Office reader, the video player, the PDF page handler and the
 * download task, so all of their results come back into this view's fields.
 */
public class ShowFileView extends RelativeLayout implements TbsReaderView.ReaderCallback, IVideoComplete, PDFHandlerCallback, DownloadAsyncTaskCallback {

    private Context mContext;
    private Activity mActivity;
    private PDFHandler handler;
    private TbsReaderView tbsReaderView;
    /**
     * Page count reported by the PDF loader; PDFHandlerMessage wraps to page 0 after index
     * totalPage - 1.
     */
    private int totalPage = 0;
    /**
     * Zero-based index of the PDF page shown by the auto-paging loop; reset to 0 for every opened
     * PDF.
     */
    private int currentPage;
    /**
     * Remote file size in bytes from the FTP listing, written in doInBackground and used as the
     * divisor of the progress percentage; show methods reset it to 0 before each task.
     */
    private double currentFileSize;
    //区分检查更新和重新下载
    private final String CHECK_TIME = "CHECK_TIME";
    private WebView wv_show_rich_text;
    private ProgressBar pb_Progress;
    private PDFView pdfView;
    private jzvdVideo videoplayer;
    private FrameLayout fl_x5_container;
    private ImageView iv_show_img;
    /**
     * Message code used both to schedule and to remove the PDF page-turn message, so the three
     * places that touch it must keep using this same value.
     */
    private int PDFHandlerWhat = 200;
    /**
     * Replaced by a fresh task on each startDownloadTask call and set to null by release.
     */
    private DownloadAsyncTask downloadAsyncTask;
    /**
     * Result of the most recent FTP listFiles call; only its first entry is read, for size and
     * timestamp.
     */
    private FTPFile[] ftpFiles;
    private boolean PDFIsNext = true;
    private String newFilePath = "";
    /**
     * Path of the last file passed to showFile; a repeated call with the same path is ignored.
     */
    private String oldFilePath = "";

    /**
     * The context must be an Activity, because it is cast to one here; any other Context makes
     * this constructor throw ClassCastException.
     */
    public ShowFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mActivity = (Activity) mContext;
        initView(mContext);
    }

    public ShowFileView(Context context) {
        this(context, null);
    }

    /**
     * Inflates show_file_view into this layout and looks up the display children, so every later
     * method assumes those ids exist in that layout. The initial TbsReaderView and task are
     * placeholders that openOffice and startDownloadTask replace.
     */
    private void initView(Context context) {
        tbsReaderView = new TbsReaderView(context, this);
        inflate(context, R.layout.show_file_view, this);
        pdfView = findViewById(R.id.pdfView);
        wv_show_rich_text = findViewById(R.id.wv_show_rich_text);
        pb_Progress = findViewById(R.id.pb_Progress);
        videoplayer = findViewById(R.id.video_player);
        videoplayer.setVideoComplete(this);
        fl_x5_container = findViewById(R.id.fl_x5_container);
        iv_show_img = findViewById(R.id.iv_show_img);
        handler = new PDFHandler(this);
        downloadAsyncTask = new DownloadAsyncTask(this);
    }

    public void showText(String richText) {
        wv_show_rich_text.setVisibility(VISIBLE);
        // A null base URL means relative links in the HTML have no base; the string is first
        // passed through escape2Html so entity-encoded markup renders as tags.
        wv_show_rich_text.loadDataWithBaseURL(null, escape2Html(richText), "text/html", "utf-8", null);
    }

    public void showUrl(String url) {
        wv_show_rich_text.setVisibility(VISIBLE);
        wv_show_rich_text.loadUrl(url);
    }

    /**
     * Entry point for files; filePath is relative to both the FTP root and
     * Constant.LocalFTPRootPath. Calling it again with the same path does nothing, even if the
     * earlier download failed, so a retry needs a different path first.
     */
    public void showFile(String filePath) {
        newFilePath = filePath;
        if ("".equals(oldFilePath)) {
            oldFilePath = newFilePath;
        } else {
            if (oldFilePath.equals(newFilePath)) return;
            oldFilePath = newFilePath;
        }
        // Everything after the last dot, e.g. "docs/manual.pdf" gives "pdf" and then "PDF" in the
        // switch; a path with no dot yields the whole path, which matches no case.
        String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
        //检测PDF 动画循环线程状态
        if (handler != null) handler.PDFRemoveMessage(PDFHandlerWhat);
        // The pending page-turn message is removed first so the old PDF's loop stops before the
        // view is recycled; removing the reader views and hiding all children leaves a blank view
        // until the new download finishes.
        if (pdfView != null) pdfView.recycle();
        //检测Video Office 内容状态
        fl_x5_container.removeAllViews();
        //隐藏所有组件
        pdfView.setVisibility(GONE);
        videoplayer.setVisibility(GONE);
        fl_x5_container.setVisibility(GONE);
        iv_show_img.setVisibility(GONE);
        wv_show_rich_text.setVisibility(GONE);
        // Suffixes not listed here fall through silently, leaving every child hidden and starting
        // no download.
        switch (suffix.toUpperCase()) {
            case DownloadFileType.MP4:
            case DownloadFileType.WMV:
            case DownloadFileType.AVI:
                showVideo(filePath);
                break;
            case DownloadFileType.PDF:
                showPDF(filePath);
                break;
            case DownloadFileType.DOC:
            case DownloadFileType.DOCX:
            case DownloadFileType.XLS:
            case DownloadFileType.XLSX:
            case DownloadFileType.PPT:
            case DownloadFileType.PPTX:
                showOffice(filePath);
                break;
            case DownloadFileType.JPG:
            case DownloadFileType.PNG:
                showImage(filePath);
                break;
        }
    }

    /**
     * 展示图片
     */
    private void showImage(String fileName) {
        // With a cached file the CHECK_TIME flag makes the task compare timestamps and reuse the
        // copy when unchanged; without one the empty flag forces a download. The other three show
        // methods follow the same steps.
        currentFileSize = 0;
        if (FileUtils.isFileExists(Constant.LocalFTPRootPath + fileName)) {
            //如果本地有缓存
            startDownloadTask(fileName, CHECK_TIME);
        } else {
            //如果本地无缓存
            startDownloadTask(fileName, "");
        }
    }

    /**
     * 展示PDF
     */
    private void showPDF(String fileName) {
        // Same cache check as showImage; the PDF is opened by openPdf once the task reports back.
        currentFileSize = 0;
        if (FileUtils.isFileExists(Constant.LocalFTPRootPath + fileName)) {
            //如果本地有缓存
            startDownloadTask(fileName, CHECK_TIME);
        } else {
            //如果本地无缓存
            startDownloadTask(fileName, "");
        }
    }

    /**
     * 展示视频
     */
    private void showVideo(String fileName) {
        // Same cache check as showImage; playback starts in openVideo after the task finishes.
        currentFileSize = 0;
        if (FileUtils.isFileExists(Constant.LocalFTPRootPath + fileName)) {
            //如果本地有缓存
            startDownloadTask(fileName, CHECK_TIME);
        } else {
            //如果本地无缓存
            startDownloadTask(fileName, "");
        }
    }

    /**
     * 展示office
     */
    private void showOffice(String fileName) {
        // Same cache check as showImage; the document is opened by openOffice after the task
        // finishes.
        currentFileSize = 0;
        if (FileUtils.isFileExists(Constant.LocalFTPRootPath + fileName)) {
            //如果本地有缓存
            startDownloadTask(fileName, CHECK_TIME);
        } else {
            //如果本地无缓存
            startDownloadTask(fileName, "");
        }
    }

    private void startDownloadTask(String filePath, String flag) {
        // On the first call the placeholder task from initView is not cancelled, so it is
        // cancelled and replaced; a running download is cancelled the same way, and its copy loop
        // then deletes its partial file.
        if (!downloadAsyncTask.isCancelled()) {//这步方法判断重不重复执行的
            downloadAsyncTask.cancel(true);
            // An AsyncTask can be executed once, so each request needs a new instance;
            // THREAD_POOL_EXECUTOR lets it run beside other AsyncTasks instead of waiting in the
            // serial queue.
            downloadAsyncTask = new DownloadAsyncTask(this);
        }
        //flag 区分检查更新和重新下载
        downloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flag, filePath);
    }


    /**
     * Receives the full local path (root plus relative path) and dispatches on its suffix with the
     * same cases as showFile.
     */
    private void openFile(String filePath) {
        String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
        switch (suffix.toUpperCase()) {
            case DownloadFileType.MP4:
            case DownloadFileType.WMV:
            case DownloadFileType.AVI:
                openVideo(filePath);
                break;
            case DownloadFileType.PDF:
                openPdf(filePath);
                break;
            case DownloadFileType.DOC:
            case DownloadFileType.DOCX:
            case DownloadFileType.XLS:
            case DownloadFileType.XLSX:
            case DownloadFileType.PPT:
            case DownloadFileType.PPTX:
                openOffice(filePath);
                break;
            case DownloadFileType.JPG:
            case DownloadFileType.PNG:
                openImage(filePath);
                break;
        }
    }

    /**
     * Decodes the whole image into a Bitmap on the calling thread and shows it; a missing file
     * only shows a toast.
     */
    private void openImage(String filePath) {
        if (!FileUtils.isFileExists(filePath)) {
            ToastUtils.showShort("文件不存在");
            return;
        }
        iv_show_img.setVisibility(VISIBLE);
        Bitmap bitmap = ImageUtils.getBitmap(filePath);
        iv_show_img.setImageBitmap(bitmap);
    }

    /**
     * A missing file returns without a toast, leaving the view blank.
     */
    private void openPdf(String filePath) {
        if (!FileUtils.isFileExists(filePath)) {
            return;
        }
        // The page counter restarts with each file so the auto-paging does not resume from the
        // previous PDF's page.
        currentPage = 0;
        pdfView.setVisibility(VISIBLE);
        pdfView.fromFile(new File(filePath))
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .spacing(10)
                .pageFitPolicy(FitPolicy.BOTH)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // The page loop starts only once the page count is known, so
                        // PDFHandlerMessage can compute the wrap-around.
                        totalPage = nbPages;
                        LogCat.e("totalPage->" + totalPage);
                        // First page turn after Constant.PDFSinglePagerTimer; each turn schedules
                        // the next, so one message is in flight at a time.
                        handler.sendEmptyMessageDelayed(PDFHandlerWhat, Constant.PDFSinglePagerTimer);
                    }
                })
                .load();
    }

    /**
     * A missing file returns silently; otherwise the local file plays in a loop.
     */
    private void openVideo(String filePath) {
        if (!FileUtils.isFileExists(filePath)) {
            return;
        }
        videoplayer.setVisibility(VISIBLE);
        //开始播放视频
        JZDataSource jzDataSource = new JZDataSource(filePath);
        // Looping makes the video restart by itself, so the player is not restarted from
        // VideoComplete.
        jzDataSource.looping = true;
        // The first video sets up and starts the player; later videos reuse it through changeUrl,
        // because jzDataSource stays set after the first setUp.
        if (videoplayer.jzDataSource == null) {
            videoplayer.setUp(jzDataSource, 1);
            videoplayer.playVideo();
        } else {
            videoplayer.changeUrl(jzDataSource, 0L);
        }
    }

    /**
     * Shows a toast and returns when the file is missing; otherwise the local copy is opened in a
     * new TbsReaderView inside fl_x5_container.
     */
    private void openOffice(String filePath) {
        if (!FileUtils.isFileExists(filePath)) {
            ToastUtils.showShort("文件不存在");
            return;
        }
        fl_x5_container.setVisibility(VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        // tempPath points the reader's temporary files at the same local root that holds the
        // downloads.
        bundle.putString("tempPath", Constant.LocalFTPRootPath);

        // A new reader is built for each document, because showFile has already removed the
        // previous one from the container.
        tbsReaderView = new TbsReaderView(mContext, this);
        String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
        // preOpen gets the suffix in its original case; if it returns false the container is
        // visible but stays empty.
        if (tbsReaderView.preOpen(suffix, false)) {
            tbsReaderView.openFile(bundle);
            fl_x5_container.addView(tbsReaderView);
        }
    }

    /**
     * Rejects a relative path that escapes the local root once "..", "." and links are resolved,
     * e.g. "a/../../b.pdf" resolves above the root and returns false. Resolving the root itself
     * also returns false, since the target lacks the trailing separator.
     */
    private static boolean isInsideLocalRoot(String filePath) throws IOException {
        File base = new File(Constant.LocalFTPRootPath).getCanonicalFile();
        File target = new File(Constant.LocalFTPRootPath + filePath).getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling folder whose name merely starts with the root's
        // name from passing the prefix test.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getPath().startsWith(basePath);
    }

    /**
     * Replacements run in order, so "&amp;" is decoded first and a doubly encoded
     * "&amp;lt;b&amp;gt;" becomes "&lt;b&gt;" and then "<b>". Each pattern holds no regex
     * metacharacters, so replaceAll matches it literally.
     */
    private String escape2Html(String var) {
        return var.replaceAll("&amp;", "&")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&;nbsp;", " ")
                .replaceAll("&quot;", "\"")
                .replaceAll("&apos;", "'")
                .replaceAll("&times;", "*")
                .replaceAll("&divide;", "/");
    }

    /**
     * Each tick advances one page, wrapping at the end, and reschedules itself: with 3 pages the
     * order is 0, 1, 2, 0. With one page the index stays 0 and the view jumps to it every tick.
     */
    @Override
    public void PDFHandlerMessage(Message msg) {
        if (msg.what == PDFHandlerWhat) {
            LogCat.e("currentPage->" + currentPage);
            //翻到最后一页后回到第一页
            if (currentPage == totalPage - 1) {
                currentPage = 0;
            } else {
                currentPage++;
            }
            // The second argument animates the jump.
            pdfView.jumpTo(currentPage, true);
            handler.sendEmptyMessageDelayed(PDFHandlerWhat, Constant.PDFSinglePagerTimer);
        }
    }

    /**
     * Inner AsyncTask with the same check-and-download steps as the doInBackground,
     * onProgressUpdate and onPostExecute methods below, but using its own isCancelled and
     * publishProgress. Being non-static, it reads and writes the enclosing view's currentFileSize,
     * ftpFiles and pb_Progress.
     */
    private class DownloadAsyncTask1 extends AsyncTask<String, Long, DownloadData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected DownloadData doInBackground(String... params) {
            DownloadData downloadData = new DownloadData();
            FTPClient ftpClient = new FTPClient();
            try {
                ftpClient.setControlEncoding("UTF-8");
                //设置连接超时时间，单位毫秒
                ftpClient.setConnectTimeout(1000);
                ftpClient.connect(Constant.FtpHost, Constant.FtpPort);
                ftpClient.login("mes", "");
                ftpClient.enterLocalPassiveMode();
                ftpClient.setBufferSize(248000);
                ftpClient.changeWorkingDirectory("/");
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
                //设置读取超时时间
                ftpClient.setSoTimeout(1000);
                String filePath = params[1];
                if (!isInsideLocalRoot(filePath)) {
                    throw new IOException("文件路径无效");
                }
                ftpFiles = ftpClient.listFiles(filePath);
                if (ftpFiles.length > 0) {
                    currentFileSize = ftpFiles[0].getSize();
                    downloadData.downloadTime = String.valueOf(ftpFiles[0].getTimestamp().getTimeInMillis());
                    if (params[0].equals(CHECK_TIME)) {
                        //如果本地已存在这个文件
                        List<LocalDownloadData> localDownloadData = DataSupport.where("fileName = ?", filePath).find(LocalDownloadData.class);
                        if (localDownloadData != null && localDownloadData.size() > 0) {
                            //不为空，是旧文件
                            LogCat.e("data.downloadTime->" + downloadData.downloadTime);
                            LogCat.e("localDownloadData.get(0).getDownloadTime()->" + localDownloadData.get(0).getDownloadTime());
                            if (downloadData.downloadTime.equals(localDownloadData.get(0).getDownloadTime())) {
                                //没有新文件
                                downloadData.flag = DownloadFlag.NoNewFile;
                                //更新文件名
                                downloadData.filePath = filePath;
                                return downloadData;
                            } else {
                                //有新文件
                                downloadData.flag = DownloadFlag.HasNewFile;
                                //删除旧记录
                                DataSupport.deleteAll(LocalDownloadData.class, "fileName = ?", filePath);
                            }
                        } else {
                            //为空，是新文件
                            downloadData.flag = DownloadFlag.HasNewFile;
                        }
                        downloadData.filePath = filePath;
                        FileOutputStream fos = new FileOutputStream(Constant.LocalFTPRootPath + downloadData.filePath);
                        InputStream inputStream = ftpClient.retrieveFileStream(downloadData.filePath);
                        byte[] bytes = new byte[1024];
                        long count = 0;
                        int length;
                        if (inputStream != null) {
                            ThreadUtils.runOnUiThread(() -> {
                                ToastUtils.showLong("正在下载...");
                                pb_Progress.setVisibility(VISIBLE);
                            });
                            while ((length = inputStream.read(bytes)) != -1) {
                                if (!isCancelled()) {
                                    fos.write(bytes, 0, length);
                                    count += length;
                                    publishProgress(count);
                                } else {
                                    inputStream.close();
                                    fos.flush();
                                    fos.close();
                                    //删除不完整的文件
                                    FileUtils.delete(Constant.LocalFTPRootPath + downloadData.filePath);
                                    break;
                                }
                            }
                            inputStream.close();
                        }
                        fos.flush();
                        fos.close();
                    } else {
                        FileUtils.createOrExistsFile(Constant.LocalFTPRootPath + filePath);
                        downloadData.filePath = filePath;
                        FileOutputStream fos = new FileOutputStream(Constant.LocalFTPRootPath + downloadData.filePath, true);
                        InputStream inputStream = ftpClient.retrieveFileStream(downloadData.filePath);
                        byte[] bytes = new byte[1024];
                        long count = 0;
                        int length;
                        if (inputStream != null) {
                            ThreadUtils.runOnUiThread(() -> {
                                ToastUtils.showLong("正在下载...");
                                pb_Progress.setVisibility(VISIBLE);
                            });
                            while ((length = inputStream.read(bytes)) != -1) {
                                if (!isCancelled()) {
                                    fos.write(bytes, 0, length);
                                    count += length;
                                    publishProgress(count);
                                } else {
                                    inputStream.close();
                                    fos.flush();
                                    fos.close();
                                    //删除不完整的文件
                                    FileUtils.delete(Constant.LocalFTPRootPath + downloadData.filePath);
                                    break;
                                }
                            }
                            inputStream.close();
                        }
                        fos.flush();
                        fos.close();
                    }
                    //由于上述的文件返回过程中需要回调完成的消息，影响整体FTP的返回
                    if (ftpClient.completePendingCommand()) {
                        LogCat.e("ok");
                        downloadData.flag = DownloadFlag.DownloadDone;
                    } else {
                        LogCat.e("cancel");
                        downloadData.flag = DownloadFlag.DownloadError;
                    }
                } else {
                    downloadData.flag = DownloadFlag.ServerNoFile;
                }
            } catch (SocketException se) {
                downloadData.flag = DownloadFlag.SocketError;
                downloadData.ErrorMsg = se.getMessage();
                return downloadData;
            } catch (IOException ie) {
                downloadData.flag = DownloadFlag.IOError;
                downloadData.ErrorMsg = ie.getMessage();
                return downloadData;
            } finally {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    downloadData.flag = DownloadFlag.ServerError;
                    downloadData.ErrorMsg = e.getMessage();
                }
            }
            return downloadData;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // currentFileSize is a double, so the division is in floating point: 512000 of 1024000
            // bytes gives 0.5, then 50.
            int percent = (int) Math.round(values[0] / currentFileSize * 100);
            pb_Progress.setProgress(percent);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(DownloadData data) {
            super.onCancelled(data);
        }

        @Override
        protected void onPostExecute(DownloadData data) {
            LogCat.e("flag->" + data.flag);
            LogCat.e("filePath->" + data.filePath);
            LogCat.e("downloadTime->" + data.downloadTime);
            pb_Progress.setVisibility(GONE);
            switch (data.flag) {
                case DownloadFlag.DownloadDone:
                    ToastUtils.showLong("文件下载成功");
                    //把当前这个成功保存到本地
                    LocalDownloadData localDownloadData = new LocalDownloadData();
                    localDownloadData.setDownloadTime(data.downloadTime);
                    localDownloadData.setFileName(data.filePath);
                    localDownloadData.setLocalPath(Constant.LocalFTPRootPath + data.filePath);
                    localDownloadData.save();
                    openFile(Constant.LocalFTPRootPath + data.filePath);
                    break;
                case DownloadFlag.DownloadError:
                    FileUtils.delete(Constant.LocalFTPRootPath + data.filePath);
                    ToastUtils.showLong("下载失败");
                    break;
                case DownloadFlag.ServerError:
                case DownloadFlag.IOError:
                case DownloadFlag.SocketError:
                    FileUtils.delete(Constant.LocalFTPRootPath + data.filePath);
                    LogCat.e("ErrorMsg->" + data.ErrorMsg);
                    ToastUtils.showLong(data.ErrorMsg);
                    break;
                case DownloadFlag.HasNewFile:
                    ToastUtils.showLong("新文件下载成功");
                    //把当前这个成功保存到本地
                    LocalDownloadData localDownloadData1 = new LocalDownloadData();
                    localDownloadData1.setDownloadTime(data.downloadTime);
                    localDownloadData1.setFileName(data.filePath);
                    localDownloadData1.setLocalPath(Constant.LocalFTPRootPath + data.filePath);
                    localDownloadData1.save();
                    //重新打开新文件
                    openFile(Constant.LocalFTPRootPath + data.filePath);
                    break;
                case DownloadFlag.NoNewFile:
                    //重新打开旧文件
                    openFile(Constant.LocalFTPRootPath + data.filePath);
                    break;
                case DownloadFlag.ServerNoFile:
                    ToastUtils.showLong("服务器文件不存在。");
                    break;

            }
            super.onPostExecute(data);
        }

    }

    /**
     * Synchronized so overlapping release calls run one at a time; any exception from the steps is
     * logged, not thrown. After this, downloadAsyncTask is null.
     */
    public synchronized void release() {
        try {
            if (videoplayer != null) videoplayer.releaseAllVideo();
            if (tbsReaderView != null) tbsReaderView.onStop();
            if (downloadAsyncTask != null) {
                downloadAsyncTask.cancel(true);
                downloadAsyncTask = null;
            }
            // Removing the pending page-turn message ends the self-rescheduling PDF loop.
            if (handler != null) handler.removeMessages(PDFHandlerWhat);
        } catch (Exception e) {
            LogCat.eException(e);
        }
    }

    /**
     * Only logs, since looping playback restarts the video without help.
     */
    @Override
    public void VideoComplete() {
        //播放完成
        LogCat.e("complete");
    }

    @Override
    public void onCallBackAction(Integer what, Object obj, Object anotherObj) {

    }

    /**
     * Called with params[0] = CHECK_TIME or "" and params[1] = a path relative to both the FTP
     * root and Constant.LocalFTPRootPath. The outcome is returned as a flag string for
     * onPostExecute. task is the one running this call: its own cancel stops the transfer.
     */
    @Override
    public DownloadData doInBackground(DownloadAsyncTask task, String... params) {
        DownloadData downloadData = new DownloadData();
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.setControlEncoding("UTF-8");
            //设置连接超时时间，单位毫秒
            ftpClient.setConnectTimeout(1000);
            ftpClient.connect(Constant.FtpHost, Constant.FtpPort);
            ftpClient.login(Constant.FtpUser, Constant.FtpPwd);
            // Passive mode and binary stream type are set before any transfer so files are copied
            // byte for byte.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setBufferSize(248000);
            ftpClient.changeWorkingDirectory("/");
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
            //设置读取超时时间
            ftpClient.setSoTimeout(1000);
            //正式下载的文件路径
            String filePath = params[1];
            // The path check runs after login but before any listing or file creation; its
            // IOException is reported as IOError by the catch below.
            if (!isInsideLocalRoot(filePath)) {
                throw new IOException("文件路径无效");
            }
            // An empty listing means the server has no such file and leads to ServerNoFile without
            // touching the local copy.
            ftpFiles = ftpClient.listFiles(filePath);
            if (ftpFiles.length > 0) {
                currentFileSize = ftpFiles[0].getSize();
                // The server timestamp in milliseconds, as a string, is the version key compared
                // with and stored in LocalDownloadData.
                downloadData.downloadTime = String.valueOf(ftpFiles[0].getTimestamp().getTimeInMillis());
                // CHECK_TIME means a local copy exists; the empty flag means none does.
                if (params[0].equals(CHECK_TIME)) {
                    //如果本地已存在这个文件
                    List<LocalDownloadData> localDownloadData = DataSupport.where("fileName = ?", filePath).find(LocalDownloadData.class);
                    if (localDownloadData != null && localDownloadData.size() > 0) {
                        //不为空，是旧文件
                        LogCat.e("data.downloadTime->" + downloadData.downloadTime);
                        LogCat.e("localDownloadData.get(0).getDownloadTime()->" + localDownloadData.get(0).getDownloadTime());
                        // Equal timestamps mean the cached copy is current: NoNewFile returns
                        // early without a transfer, though the finally block still disconnects. A
                        // differing timestamp deletes the old record, so one record per fileName
                        // remains after the new one is saved.
                        if (downloadData.downloadTime.equals(localDownloadData.get(0).getDownloadTime())) {
                            //没有新文件
                            downloadData.flag = DownloadFlag.NoNewFile;
                            //更新文件名
                            downloadData.filePath = filePath;
                            return downloadData;
                        } else {
                            //有新文件
                            downloadData.flag = DownloadFlag.HasNewFile;
                            //删除旧记录
                            DataSupport.deleteAll(LocalDownloadData.class, "fileName = ?", filePath);
                        }
                    } else {
                        //为空，是新文件
                        downloadData.flag = DownloadFlag.HasNewFile;
                    }
                    // Both the HasNewFile path and the case of a local file with no record
                    // overwrite the copy, because this stream is opened without append and
                    // truncates it.
                    downloadData.filePath = filePath;
                    FileOutputStream fos = new FileOutputStream(Constant.LocalFTPRootPath + downloadData.filePath);
                    // A null stream means the server refused the transfer; the loop is skipped and
                    // completePendingCommand decides the flag.
                    InputStream inputStream = ftpClient.retrieveFileStream(downloadData.filePath);
                    byte[] bytes = new byte[1024];
                    long count = 0;
                    int length;
                    if (inputStream != null) {
                        // Toast and progress bar are view work, so they are posted to the UI
                        // thread from this worker thread.
                        ThreadUtils.runOnUiThread(() -> {
                            ToastUtils.showLong("正在下载...");
                            pb_Progress.setVisibility(VISIBLE);
                        });
                        while ((length = inputStream.read(bytes)) != -1) {
                            // Cancellation is checked before each chunk; on cancel the streams are
                            // closed and the partial file deleted so no truncated copy is left as
                            // a cache.
                            if (!task.isCancelled()) {
                                fos.write(bytes, 0, length);
                                count += length;
                                // Publishes the cumulative byte count, e.g. 1024, 2048, … for full
                                // chunks; onProgressUpdate turns it into a percentage.
                                task.mPublishProgress(count);
                            } else {
                                inputStream.close();
                                fos.flush();
                                fos.close();
                                //删除不完整的文件
                                FileUtils.delete(Constant.LocalFTPRootPath + downloadData.filePath);
                                break;
                            }
                        }
                        inputStream.close();
                    }
                    fos.flush();
                    fos.close();
                } else {
                    // The file is created first and opened in append mode; it did not exist when
                    // showFile chose this flag, so the download starts from an empty file.
                    FileUtils.createOrExistsFile(Constant.LocalFTPRootPath + filePath);
                    downloadData.filePath = filePath;
                    FileOutputStream fos = new FileOutputStream(Constant.LocalFTPRootPath + downloadData.filePath, true);
                    InputStream inputStream = ftpClient.retrieveFileStream(downloadData.filePath);
                    byte[] bytes = new byte[1024];
                    long count = 0;
                    int length;
                    if (inputStream != null) {
                        ThreadUtils.runOnUiThread(() -> {
                            ToastUtils.showLong("正在下载...");
                            pb_Progress.setVisibility(VISIBLE);
                        });
                        while ((length = inputStream.read(bytes)) != -1) {
                            if (!task.isCancelled()) {
                                fos.write(bytes, 0, length);
                                count += length;
                                task.mPublishProgress(count);
                            } else {
                                inputStream.close();
                                fos.flush();
                                fos.close();
                                //删除不完整的文件
                                FileUtils.delete(Constant.LocalFTPRootPath + downloadData.filePath);
                                break;
                            }
                        }
                        inputStream.close();
                    }
                    fos.flush();
                    fos.close();
                }
                //由于上述的文件返回过程中需要回调完成的消息，影响整体FTP的返回
                if (ftpClient.completePendingCommand()) {
                    // completePendingCommand reads the server's reply that ends the transfer; true
                    // gives DownloadDone and false DownloadError, replacing any HasNewFile flag
                    // set above.
                    LogCat.e("ok");
                    downloadData.flag = DownloadFlag.DownloadDone;
                } else {
                    LogCat.e("cancel");
                    downloadData.flag = DownloadFlag.DownloadError;
                }
            } else {
                // Sets no filePath, so onPostExecute only shows a toast for this case.
                downloadData.flag = DownloadFlag.ServerNoFile;
            }
        } catch (SocketException se) {
            // Connection failures land here; the message is kept for the toast in onPostExecute.
            downloadData.flag = DownloadFlag.SocketError;
            downloadData.ErrorMsg = se.getMessage();
            return downloadData;
        } catch (IOException ie) {
            downloadData.flag = DownloadFlag.IOError;
            downloadData.ErrorMsg = ie.getMessage();
            return downloadData;
        } finally {
            // The finally block runs after the early returns too, and a failed disconnect
            // overwrites the flag on the same returned object with ServerError, even after
            // NoNewFile or DownloadDone.
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                downloadData.flag = DownloadFlag.ServerError;
                downloadData.ErrorMsg = e.getMessage();
            }
        }
        return downloadData;
    }

    @Override
    public void onProgressUpdate(Long... values) {
        // Turns the cumulative byte count into a percent of the listed size, e.g. 256000 of
        // 1024000 bytes gives 25.
        int percent = (int) Math.round(values[0] / currentFileSize * 100);
        pb_Progress.setProgress(percent);
    }

    @Override
    public void onPostExecute(DownloadData data) {
        LogCat.e("flag->" + data.flag);
        LogCat.e("filePath->" + data.filePath);
        LogCat.e("downloadTime->" + data.downloadTime);
        // The bar is hidden for every outcome before the flag is handled.
        pb_Progress.setVisibility(GONE);
        switch (data.flag) {
            // A completed download records name, timestamp and local path so the next CHECK_TIME
            // run can skip the transfer, then opens the file.
            case DownloadFlag.DownloadDone:
                ToastUtils.showLong("文件下载成功");
                //把当前这个成功保存到本地
                LocalDownloadData localDownloadData = new LocalDownloadData();
                localDownloadData.setDownloadTime(data.downloadTime);
                localDownloadData.setFileName(data.filePath);
                localDownloadData.setLocalPath(Constant.LocalFTPRootPath + data.filePath);
                localDownloadData.save();
                openFile(Constant.LocalFTPRootPath + data.filePath);
                break;
            case DownloadFlag.DownloadError:
                // Deleting the local copy means the next request for this path finds no cache and
                // downloads from scratch.
                FileUtils.delete(Constant.LocalFTPRootPath + data.filePath);
                ToastUtils.showLong("下载失败");
                break;
            case DownloadFlag.ServerError:
            case DownloadFlag.IOError:
            case DownloadFlag.SocketError:
                // For these errors the local copy at filePath is deleted too, and the exception
                // message is shown as the toast text.
                FileUtils.delete(Constant.LocalFTPRootPath + data.filePath);
                LogCat.e("ErrorMsg->" + data.ErrorMsg);
                ToastUtils.showLong(data.ErrorMsg);
                break;
            case DownloadFlag.HasNewFile:
                ToastUtils.showLong("新文件下载成功");
                //把当前这个成功保存到本地
                LocalDownloadData localDownloadData1 = new LocalDownloadData();
                localDownloadData1.setDownloadTime(data.downloadTime);
                localDownloadData1.setFileName(data.filePath);
                localDownloadData1.setLocalPath(Constant.LocalFTPRootPath + data.filePath);
                localDownloadData1.save();
                //重新打开新文件
                openFile(Constant.LocalFTPRootPath + data.filePath);
                break;
            case DownloadFlag.NoNewFile:
                // The cached copy is current, so it is opened without a new record being written.
                openFile(Constant.LocalFTPRootPath + data.filePath);
                break;
            case DownloadFlag.ServerNoFile:
                ToastUtils.showLong("服务器文件不存在。");
                break;

        }
    }


}
