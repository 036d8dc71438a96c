/*
 * Drives a kanban screen that cycles through a list of tasks. Each task either shows rich text, a
 * file, an order panel or a web page, or triggers an update check, restart or exit. execTask and
 * playTask form the loop: a countdown timer per task advances playPosition. At the end of a round,
 * or on each period when there is exactly one task, the host activity is asked through ITask to
 * fetch tasks, and setData replaces the list. Order tasks run a second timer that pages through
 * orders, and each page starts a background FTP task that downloads or refreshes the order image,
 * keeping server timestamps in a LitePal table.
 */
package cn.lorleria.esopkanban.view.fragment;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorleria.esopkanban.BaseFragment;
import cn.lorleria.esopkanban.R;
import cn.lorleria.esopkanban.entity.GetKanBanTask.GetKanBanTaskResponse;
import cn.lorleria.esopkanban.entity.GetKanBanTask.OrderInfoEntity;
import cn.lorleria.esopkanban.view.custom.view.ShowFileView;
import cn.lorleria.esopkanban.view.custom.view.entity.DownloadData;
import cn.lorleria.esopkanban.view.custom.view.entity.DownloadFlag;
import cn.lorleria.esopkanban.view.custom.view.entity.LocalDownloadData;
import cn.lorleria.esopkanban.view.fragment.callback.ITask;
import cn.lorleria.esopkanban.view.webview.BrowserView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.litepal.crud.DataSupport;

import utils.Constant;
import utils.LogCat;
import utils.Timer.CountDownTimer;

public class IndexFragment extends BaseFragment {
    /*自定义控件*/
    ShowFileView customShowFileView;
    /*任务监听器*/
    private ITask iTask;
    /*轮播计时器*/
    private CountDownTimer playTimer;
    /*订单轮播定时器*/
    private CountDownTimer orderTimer;
    /*订单信息*/
    private List<OrderInfoEntity> orderInfoEntities;
    /*标识下载OrderImage 类型为时间*/
    private String CHECK_TIME = "CHECK_TIME";
    /*加载网络的文件*/
    BrowserView wv_show_url;
    TextView tv_no_network;
    /*订单控件*/
    LinearLayout orderContainer;
    TextView tvOrderCustomer,
            tvOrderMachineModel,
            tvOrderProject,
            tvOrderStartTime,
            tvOrderPlanCompleteTime,
            tvOrderOrderTime,
            tvOrderProgress,
            tvOrderDelayDay;
    ImageView ivOrderImg;

    /*订单轮播索引*/
    private int orderPosition = 0;

    /*任务集合*/
    private List<GetKanBanTaskResponse> responses = new ArrayList<>();
    /*播放集合索引*/
    private int playPosition = 0;
    /*播放标志*/
    private boolean isPlayed = false;
    /**
     * Type of the task on screen in single-task mode; with isPlayed it lets execTask skip
     * redrawing when a refreshed single task keeps the same type. Both are cleared whenever the
     * list holds zero or several entries.
     */
    private String playType = "";

    /**
     * Only stores the initial list; views are bound later, and nothing is shown until
     * initViewAndData calls execTask.
     */
    public IndexFragment(List<GetKanBanTaskResponse> responses) {
        setData(responses);
    }

    @Override
    protected void initViewAndData() {
        // The host activity must implement ITask or this cast throws ClassCastException; the
        // reference is used to request new tasks and update checks.
        iTask = (ITask) thisActivity;
        /*绑定控件*/
        customShowFileView = thisView.findViewById(R.id.custom_ShowFileView);
        wv_show_url = thisView.findViewById(R.id.wv_show_url);
        tv_no_network = thisView.findViewById(R.id.tv_no_network);
        /*订单控件*/
        tvOrderCustomer = thisView.findViewById(R.id.tv_order_customer);
        ivOrderImg = thisView.findViewById(R.id.iv_order_img);
        tvOrderMachineModel = thisView.findViewById(R.id.tv_order_machine_model);
        tvOrderProject = thisView.findViewById(R.id.tv_order_project);
        tvOrderStartTime = thisView.findViewById(R.id.tv_order_start_time);
        tvOrderPlanCompleteTime = thisView.findViewById(R.id.tv_order_plan_complete_time);
        tvOrderDelayDay = thisView.findViewById(R.id.tv_order_delay_day);
        tvOrderOrderTime = thisView.findViewById(R.id.tv_order_order_time);
        tvOrderProgress = thisView.findViewById(R.id.tv_order_progress);
        orderContainer = thisView.findViewById(R.id.order_container);
        /*开始轮播任务*/
        execTask();
    }

    /************************************************************************************************/
    /*功能展示*/
    public void showNoNetwork() {
        // The null checks let these visibility toggles be called before initViewAndData has bound
        // the views.
        if (tv_no_network != null) {
            tv_no_network.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetwork() {
        if (tv_no_network != null) {
            tv_no_network.setVisibility(View.GONE);
        }
    }

    public void showShowUrl() {
        if (wv_show_url != null) {
            wv_show_url.setVisibility(View.VISIBLE);
        }
    }

    public void hideShowUrl() {
        if (wv_show_url != null) {
            wv_show_url.setVisibility(View.GONE);
        }
    }

    public void showFile() {
        if (customShowFileView != null) {
            customShowFileView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFile() {
        if (customShowFileView != null) {
            customShowFileView.setVisibility(View.GONE);
        }
    }

    /************************************************************************************************/
    /*执行任务*/
    public void execTask() {
        // Any exception is logged and swallowed; if it is thrown before a timer starts, nothing
        // schedules the next execTask call.
        try {
            LogCat.e("isPlayed->" + isPlayed);
            LogCat.e("responses.size->" + responses.size());
            // Exactly one task: it is redrawn only on first play or when its type changed, and its
            // timer only refetches and re-enters. Zero or several tasks take the rotation branch
            // below.
            if (responses.size() == 1) {
                /*当是单独的任务当不需要延迟任务进行新的定时器处理*/
                LogCat.e("responses.get(0).getType()->" + responses.get(0).getType());
                //如果没有播放或者类型不相同则播放,否则进入延时
                if (!isPlayed || !playType.equals(responses.get(0).getType())) {
                    isPlayed = true;
                    playType = responses.get(0).getType();
                    playTask();
                }
                if (playTimer == null) {
                    // The period is the task's playTime in seconds, e.g. 30 gives 30000 ms between
                    // refetches; onStart does not redraw, since playTask was already called above
                    // when needed.
                    playTimer = new CountDownTimer((responses.get(0).getPlayTime()) * 1000L, 1000) {
                        @Override
                        protected void onStart(long millisUntilFinished) {
                            super.onStart(millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Cancel and clear before re-entering so execTask finds null and
                            // builds a fresh timer, picking up a possibly changed playTime.
                            playTimer.cancel();
                            playTimer = null;
                            /*获取新的任务并执行*/
                            iTask.CallGetTask();
                            // execTask runs as soon as CallGetTask returns and uses whatever list
                            // setData holds at that moment.
                            execTask();
                        }
                    };
                }
                playTimer.start();

            } else {
                /*需要延时所以isPlayed 标志为false*/
                isPlayed = false;
                // Clearing the single-task state means that if the list later shrinks to one
                // entry, that entry is drawn at once.
                playType = "";
                // End of a round: the list is kept, so a failed fetch replays it; setData replaces
                // it when a fetch succeeds.
                if (playPosition >= responses.size()) {
                    // With three tasks, positions 0, 1 and 2 play and 3 wraps here; an empty list
                    // also lands here, since 0 >= 0. No timer starts in this branch, so rotation
                    // resumes only when execTask is called again.
                    playPosition = 0;
                    /*循环播放完成，用新的任务替换到集合*/
                    iTask.CallGetTask();/*调用获取任务*/
                } else {
                    if (playTimer == null) {
                        // The item is drawn from the timer's onStart hook, and onFinish advances
                        // playPosition and re-enters execTask for the next item, e.g. playTime 15
                        // shows each entry for 15000 ms.
                        playTimer = new CountDownTimer(responses.get(playPosition).getPlayTime() * 1000, 1000) {
                            @Override
                            protected void onStart(long millisUntilFinished) {
                                super.onStart(millisUntilFinished);
                                LogCat.e("playTask start");
                                playTask();
                                LogCat.e("playTask end");
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                playPosition++;
                                playTimer.cancel();
                                playTimer = null;
                                execTask();
                            }
                        };
                    }
                    playTimer.start();
                }
            }
        } catch (Exception e) {
            LogCat.eException(e);
        }
    }

    /*根据类型展示任务*/
    public void playTask() {
        // Dispatches on the string type code of the entry at playPosition. Every branch reads
        // responses at that index, so it must be in range for the current list.
        String type = responses.get(playPosition).getType();
        LogCat.e("playTask type->" + type);
        if ("1".equals(type)) {
            LogCat.e("switch Rich");
            showFile();
            hideOrder();
            hideShowUrl();
            customShowFileView.showText(responses.get(playPosition).getArticlesInfo());
        } else if ("2".equals(type)) {
            LogCat.e("switch File");
            showFile();
            hideOrder();
            hideShowUrl();
            // Residence seconds go into the shared static Constant.PDFSinglePagerTimer as
            // milliseconds before showFile, e.g. 8 becomes 8000.
            Constant.PDFSinglePagerTimer = responses.get(playPosition).getResidenceTime() * 1000;
            customShowFileView.showFile(responses.get(playPosition).getFilePath());
        } else if ("3".equals(type)) {
            LogCat.e("switch CheckUpdate");
            // An update check changes no visibility, so the previous view stays on screen.
            iTask.CheckUpdate();
        } else if ("4".equals(type)) {
            LogCat.e("switch Order");
            hideFile();
            hideShowUrl();
            // An order task with no orders hides the order panel too, leaving all three content
            // views hidden.
            if (responses.get(playPosition).getOrderInfo() != null && responses.get(playPosition).getOrderInfo().size() > 0) {
                // Here the same static sets how long each order page stays before showOrder
                // advances, e.g. residence 10 gives 10000 ms per order.
                Constant.PDFSinglePagerTimer = responses.get(playPosition).getResidenceTime() * 1000;
                showOrder(responses.get(playPosition).getOrderInfo());
            } else {
                hideOrder();
            }
        } else if ("5".equals(type)) {
            LogCat.e("switch Web");
            hideOrder();
            hideFile();
            showShowUrl();
            // With a single task and a nonzero position the web view is shown but loadUrl is not
            // called.
            if (responses.size() == 1 && playPosition != 0) {
                return;
            }
            LogCat.e("switch Web load->" + responses.get(playPosition).getFilePath());
            wv_show_url.loadUrl(responses.get(playPosition).getFilePath());
        } else if ("100".equals(type)) {
            LogCat.e("switch RestartApp");
            // Types 100 and 200 restart or exit the application through AppUtils.
            AppUtils.relaunchApp(true);
        } else if ("200".equals(type)) {
            LogCat.e("switch ExitApp");
            AppUtils.exitApp();
        } else {
            // Unknown codes are only logged; visibility is left as it was.
            LogCat.e("没有找到类型->" + type);
        }

    }

    /*展示订单*/
    public void showOrder(final List<OrderInfoEntity> orderInfoEntitiesNow) {
        // Kept in a field because startDownload reads the current order from it using the same
        // orderPosition.
        orderInfoEntities = orderInfoEntitiesNow;
        // Cancel any running cycle so only one order timer drives the panel.
        if (orderTimer != null) {
            orderTimer.cancel();
        }
        // The page duration is read once, here; a later change to the static applies only when
        // showOrder runs again.
        orderTimer = new CountDownTimer(Constant.PDFSinglePagerTimer, 1000) {
            @Override
            protected void onStart(long millisUntilFinished) {
                super.onStart(millisUntilFinished);
                // orderPosition is not reset when a new list arrives, so this check wraps it. With
                // three orders, index 3 becomes 0, and a shorter new list also restarts at 0.
                if (orderPosition >= orderInfoEntitiesNow.size()) {
                    orderPosition = 0;
                }
                OrderInfoEntity orderInfoEntity = orderInfoEntitiesNow.get(orderPosition);
                /*下载图片*/
                startDownload();
                tvOrderCustomer.setText(StringUtils.getString(R.string.order_customer, orderInfoEntity.getCustomerName(), orderInfoEntity.getCustomerEName()));
                tvOrderMachineModel.setText(StringUtils.getString(R.string.order_machine_model, orderInfoEntity.getMachineModel()));
                tvOrderProject.setText(StringUtils.getString(R.string.order_project, orderInfoEntity.getProjectNum()));
                tvOrderStartTime.setText(StringUtils.getString(R.string.order_start_time, orderInfoEntity.getStartTime()));
                tvOrderPlanCompleteTime.setText(StringUtils.getString(R.string.order_plan_complete_time, orderInfoEntity.getPlanEndTime()));
                tvOrderOrderTime.setText(StringUtils.getString(R.string.order_order_time, orderInfoEntity.getContractDeliveryTime()));
                // The schedule is scaled to whole percent with truncation, e.g. 0.456 gives 45,
                // shown as the formatted string followed by %.
                int progress = (int) (orderInfoEntity.getProjectSchedule() * 100);
                tvOrderProgress.setText(StringUtils.getString(R.string.order_progress, progress).concat("%"));
                tvOrderDelayDay.setText(StringUtils.getString(R.string.order_delay_day, orderInfoEntity.getDelayDays()));
                orderContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Advance and restart the same timer, so orders cycle until hideOrder cancels it.
                orderPosition++;
                orderTimer.start();
            }
        };
        orderTimer.start();
    }

    /*隐藏订单*/
    public void hideOrder() {
        // Cancelling and nulling stops the order cycle; showOrder checks this field before
        // replacing the timer.
        if (orderTimer != null) {
            orderTimer.cancel();
            orderTimer = null;
        }
        if (orderContainer != null) {
            if (orderContainer.getVisibility() == View.VISIBLE) {
                orderContainer.setVisibility(View.GONE);
            }
        }
    }

    /*本地有订单图片则显示并检查更新，否则显示默认图片或下载订单图片*/
    private void startDownload() {
        // Local paths are the root path string plus the order's relative image name. Tasks use the
        // serial executor, so checks and downloads for successive pages run one after another. An
        // existing local image is shown at once and then rechecked in CHECK_TIME mode; if neither
        // it nor the default exists, a plain download starts with an empty mode string.
        if (FileUtils.isFileExists(Constant.LocalFTPRootPath + orderInfoEntities.get(orderPosition).getImg())) {
            ivOrderImg.setImageBitmap(ImageUtils.getBitmap(Constant.LocalFTPRootPath + orderInfoEntities.get(orderPosition).getImg()));
            //判断是否需要改变
            new DownloadAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, CHECK_TIME, orderInfoEntities.get(orderPosition).getImg());
        } else {
            //判断Default.jpg 是否存在
            if (FileUtils.isFileExists(Constant.LocalFTPRootPath + "ESOPOrder/Default.jpg")) {
                // When a local ESOPOrder/Default.jpg exists, it is shown and no download of the
                // order's own image is started.
                ivOrderImg.setImageBitmap(ImageUtils.getBitmap(Constant.LocalFTPRootPath + "ESOPOrder/Default.jpg"));
            } else {
                /*下载订单图片*/
                new DownloadAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "", orderInfoEntities.get(orderPosition).getImg());
            }
        }
    }


    /*判断相对路径是否位于本地根目录之内*/
    private boolean isUnderLocalRoot(String relativePath) {
        // Null is rejected; an IOException while canonicalizing also yields false.
        if (relativePath == null) {
            return false;
        }
        try {
            String base = Constant.LocalFTPRootPath;
            // An empty root resolves as the current directory; canonical forms resolve .. segments
            // and symbolic links before the comparison.
            String rootPath = new File(base.isEmpty() ? "." : base).getCanonicalFile().getPath();
            // The trailing separator stops a sibling directory whose name extends the root's from
            // passing the prefix test, and makes a path equal to the root itself fail.
            if (!rootPath.endsWith(File.separator)) {
                rootPath = rootPath + File.separator;
            }
            // Example: with root /sdcard/ftp/, the path ../x.jpg canonicalizes to /sdcard/x.jpg,
            // which lacks the prefix, so the result is false; ESOPOrder/a.jpg passes.
            String targetPath = new File(base + relativePath).getCanonicalFile().getPath();
            return targetPath.startsWith(rootPath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*页面移除时停止轮播、订单和文件播放*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The play timer is cancelled but not cleared; hideOrder stops the order cycle and the
        // file view releases its playback.
        if (playTimer != null) {
            playTimer.cancel();
        }
        hideOrder();
        if (customShowFileView != null) {
            customShowFileView.release();
        }
    }

    /**
     * A null list becomes empty so execTask's size checks keep working; playPosition is not reset,
     * so a replacement list is entered at the current index.
     */
    public void setData(List<GetKanBanTaskResponse> responses) {
        if (responses != null) {
            this.responses = responses;
        } else {
            this.responses = new ArrayList<>();
        }
    }

    /************************************************************************************************/
    /**
     * 异步类用于下载文件
     */
    private class DownloadAsyncTask extends AsyncTask<String, Long, DownloadData> {
        /*本任务的订单图片*/
        private String img;

        /*在耗时操作前调用*/
        @Override
        protected void onPreExecute() {
        }

        /*执行耗时操作*/
        @Override
        protected DownloadData doInBackground(String... strings) {
            // strings[0] is the mode (CHECK_TIME or empty) and strings[1] the image path relative
            // to the local root; img keeps the latter for onPostExecute.
            DownloadData downloadData = new DownloadData();
            img = strings[1];
            // Paths that resolve outside the local root are reported as ServerNoFile before any
            // connection is opened.
            if (!isUnderLocalRoot(strings[1])) {
                downloadData.flag = DownloadFlag.ServerNoFile;
                return downloadData;
            }
            FTPClient ftpClient = new FTPClient();//生成一个FTPClient对象
            try {
                /*连接ftp*/
                ftpClient.setControlEncoding("UTF-8");//支持中文
                // The UTF-8 control encoding above is set before connect so non-ASCII file names
                // are sent correctly; connecting waits at most 1000 ms.
                ftpClient.setConnectTimeout(1000);
                ftpClient.connect(Constant.FtpHost, Constant.FtpPort);//连接地址，端口
                ftpClient.login(Constant.FtpUser, Constant.FtpPwd);//用户名，密码
                // Passive mode has the client open each data connection, and binary stream mode
                // keeps image bytes unaltered.
                ftpClient.enterLocalPassiveMode();
                ftpClient.setBufferSize(248000);
                ftpClient.changeWorkingDirectory("/");
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                ftpClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
                // setSoTimeout acts on the already open socket, so it must follow connect; a read
                // stalling over 1000 ms raises an IOException handled below.
                ftpClient.setSoTimeout(1000);
                /*下载开始-*/
                //默认图片为同目录下的 Default.jpg
                String filePath = strings[1];
                //先确认服务端有没有新文件存在,默认返回[]
                FTPFile[] files = ftpClient.listFiles(filePath);
                /*默认的文件目录*/
                if (files.length == 0) {
                    // Falls back to Default.jpg in the same directory: ESOPOrder/A01.jpg becomes
                    // ESOPOrder/Default.jpg, and a name without a slash gives Default.jpg, since
                    // lastIndexOf returns -1.
                    filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1) + "Default.jpg";
                    if (!isUnderLocalRoot(filePath)) {
                        downloadData.flag = DownloadFlag.ServerNoFile;
                        return downloadData;
                    }
                    // A local default already present ends the task without downloading;
                    // onPostExecute then shows it.
                    if (FileUtils.isFileExists(Constant.LocalFTPRootPath + filePath)) {
                        downloadData.flag = DownloadFlag.NoNewDefaultFile;
                        downloadData.filePath = filePath;
                        return downloadData;
                    } else {
                        files = ftpClient.listFiles(filePath);
                    }
                }
                //服务器存在文件
                if (files.length > 0) {
                    //获取文件信息
                    downloadData.downloadTime = String.valueOf(files[0].getTimestamp().getTimeInMillis());
                    downloadData.filePath = filePath;
                    /*判断数据库是否存在文件记录,如果是CHECK_TIME那么就需要去判断如果改变才需要进行更新*/
                    if (strings[0].equals(CHECK_TIME)) {
                        //包含了本地信息
                        List<LocalDownloadData> list = DataSupport.where("fileName = ?", filePath).find(LocalDownloadData.class);
                        // In CHECK_TIME mode the stored record decides: a differing server
                        // timestamp deletes the local file and record so it is fetched again, an
                        // equal one returns NoNewFile, and no record at all also forces a fresh
                        // download.
                        if (list != null && list.size() > 0) {
                            if (!downloadData.downloadTime.equals(list.get(0).getDownloadTime())) {
                                //有新文件
                                //覆盖原文件
                                //删除本地以前记录
                                FileUtils.delete(Constant.LocalFTPRootPath + filePath);
                                //删除数据库记录
                                DataSupport.deleteAll(LocalDownloadData.class, "fileName = ?", downloadData.filePath);
                            } else {
                                //和本地相同不需要处理了
                                downloadData.flag = DownloadFlag.NoNewFile;
                                return downloadData;
                            }
                        } else {
                            //本地不存在数据
                            //删除本地以前记录
                            FileUtils.delete(Constant.LocalFTPRootPath + filePath);
                            //删除数据库记录
                            DataSupport.deleteAll(LocalDownloadData.class, "fileName = ?", downloadData.filePath);
                        }
                    }
                    /*创建开始下载*/
                    FileUtils.createOrExistsFile(Constant.LocalFTPRootPath + filePath);
                    //创建fos对象
                    FileOutputStream fos = new FileOutputStream(Constant.LocalFTPRootPath + downloadData.filePath, true);
                    //获取文件流
                    InputStream inputStream = ftpClient.retrieveFileStream(downloadData.filePath);
                    // The output stream was opened in append mode, which is why stale files are
                    // deleted first. The copy reads 1024-byte chunks, stops at end of stream or on
                    // cancellation, and publishes the running byte total.
                    long totalSize = 0;
                    byte[] buf = new byte[1024];
                    // A null stream means the transfer could not be opened; nothing is written,
                    // but the created empty file remains.
                    if (inputStream != null) {
                        ToastUtils.showLong("正在下载...");
                        //循环写文件
                        while (true) {
                            int realsize = inputStream.read(buf);
                            if (realsize != -1 && !isCancelled()) {
                                fos.write(buf, 0, realsize);
                                totalSize += realsize;
                                /*真实长度*/
                                publishProgress(totalSize);
                            } else {
                                inputStream.close();
                                break;
                            }
                        }
                    }
                    //刷新并关闭文件流
                    fos.flush();
                    fos.close();
                    // completePendingCommand reads the server's final reply for the transfer after
                    // the stream is closed; only a positive reply counts as DownloadDone.
                    if (ftpClient.completePendingCommand()) {
                        //下载成功
                        downloadData.flag = DownloadFlag.DownloadDone;
                    } else {
                        downloadData.flag = DownloadFlag.DownloadError;
                    }
                } else {
                    downloadData.flag = DownloadFlag.ServerNoFile;
                }
            } catch (SocketException socket) {
                // SocketException is caught first because it is a subclass of IOException.
                downloadData.flag = DownloadFlag.SocketError;
                downloadData.ErrorMsg = socket.getMessage();
            } catch (IOException io) {
                downloadData.flag = DownloadFlag.IOError;
                downloadData.ErrorMsg = io.getMessage();
            } finally {
                //退出
                try {
                    // A failing disconnect overwrites any flag set above, DownloadDone included,
                    // with ServerError.
                    ftpClient.disconnect();
                } catch (IOException server) {
                    downloadData.flag = DownloadFlag.ServerError;
                    downloadData.ErrorMsg = server.getMessage();
                }
            }
            return downloadData;
        }

        /*处理下载结果*/
        @Override
        protected void onPostExecute(DownloadData data) {
            // Runs on the main thread, so views are updated directly.
            LogCat.e("flag->" + data.flag);
            LogCat.e("filePath->" + data.filePath);
            LogCat.e("downloadTime->" + data.downloadTime);
            switch (data.flag) {
                case DownloadFlag.DownloadDone:
                    /*下载成功*/
                    ToastUtils.showShort("文件下载成功");
                    //保存到数据库
                    LocalDownloadData localDownloadData = new LocalDownloadData();
                    // The record keys on the relative path, the value CHECK_TIME queries by, and
                    // stores the server timestamp for the next comparison.
                    localDownloadData.setDownloadTime(data.downloadTime);
                    localDownloadData.setFileName(data.filePath);
                    localDownloadData.setLocalPath(Constant.LocalFTPRootPath + data.filePath);
                    localDownloadData.save();
                    /*显示图片*/
                    ivOrderImg.setImageBitmap(ImageUtils.getBitmap(Constant.LocalFTPRootPath + data.filePath));
                    break;
                // A failed transfer removes the local file so the next round does not display a
                // partial image.
                case DownloadFlag.DownloadError:
                    //删除本地以前记录
                    FileUtils.delete(Constant.LocalFTPRootPath + data.filePath);
                    /*写入失败*/
                    ToastUtils.showShort("下载失败");
                    break;
                case DownloadFlag.SocketError:
                case DownloadFlag.IOError:
                case DownloadFlag.ServerError:
                    //删除本地以前记录
                    FileUtils.delete(Constant.LocalFTPRootPath + data.filePath);
                    ToastUtils.showShort(data.ErrorMsg);
                    break;
                case DownloadFlag.NoNewDefaultFile:
                    // Reached when the server lacks the requested image but a local default
                    // exists. The local copy of the requested image is removed after the same
                    // containment check, so later rounds no longer find it, and the default is
                    // shown.
                    if (isUnderLocalRoot(img)) {
                        FileUtils.delete(Constant.LocalFTPRootPath + img);
                    }
                    /*显示图片*/
                    ivOrderImg.setImageBitmap(ImageUtils.getBitmap(Constant.LocalFTPRootPath + data.filePath));
                    break;
                // Nothing to do: in CHECK_TIME mode startDownload has already shown the unchanged
                // local image.
                case DownloadFlag.NoNewFile:
                    break;
                case DownloadFlag.ServerNoFile:
                    ToastUtils.showShort("服务器文件不存在。");
                    break;
            }
        }
    }


}
