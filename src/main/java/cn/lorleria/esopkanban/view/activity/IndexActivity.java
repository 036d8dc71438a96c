/*
 * Drives the board's start-up and polling: once storage permission is granted it loads saved host
 * settings, verifies the device with the server, then fetches its task list and hands it to
 * IndexFragment. While a dialog that cannot be cancelled is shown, two repeating 11-second timers
 * retry verification and then task fetching. Successful verification cancels the first timer,
 * which starts the second, and dismissing the dialog stops task retries. The presenter reports
 * every result back through the callback methods. A handler loop checks for app updates while the
 * activity is resumed, and a background thread restarts the app once each evening.
 */
package cn.lorleria.esopkanban.view.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorleria.esopkanban.App;
import cn.lorleria.esopkanban.BaseActivity;
import cn.lorleria.esopkanban.R;
import cn.lorleria.esopkanban.entity.BaseEntity;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateResponse;
import cn.lorleria.esopkanban.entity.GetKanBanTask.GetKanBanTaskRequest;
import cn.lorleria.esopkanban.entity.GetKanBanTask.GetKanBanTaskResponse;
import cn.lorleria.esopkanban.entity.KanBanVerify.KanBanVerifyRequest;
import cn.lorleria.esopkanban.entity.KanBanVerify.KanBanVerifyResponse;
import cn.lorleria.esopkanban.mvp.presenter.IndexPresenter;
import cn.lorleria.esopkanban.mvp.view.IndexView;
import cn.lorleria.esopkanban.view.fragment.IndexFragment;
import cn.lorleria.esopkanban.view.fragment.callback.ITask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import utils.Constant;
import utils.LogCat;
import utils.SettingKey;
import utils.Timer.CountDownTimer;
import utils.Variable;

/**
 * 首页
 */
public class IndexActivity extends BaseActivity<IndexPresenter> implements IndexView, ITask,IndexHandlerCallback {


    /**
     * Created on the first foreground task fetch that returns data and null until then, so
     * GetKanBanTaskCallback uses it to tell a first load from later empty responses.
     */
    private IndexFragment indexFragment;

    MaterialDialog authPop;

    /**
     * Holds the update prompt at first, then is replaced by a 0–100 progress dialog once the user
     * accepts; DownloadProgress, DownloadProgressFail and InstallApk act on whichever dialog is
     * current.
     */
    MaterialDialog updatePop;

    private Button btn_auth_try;

    private TextView tv_auth_machine;

    private TextView tv_auth_error;

    private ProgressBar pb_loadingdata;


    private IndexHandler indexHandler;

    private Thread reBootThread;

    /**
     * Set when the user accepts an update, so that later update checks do not show the prompt
     * again during the download.
     */
    private boolean isUpdate = false;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_index;
    }

    @Override
    protected void initViewAndData() {

        // Without storage permission the app exits; everything else, including the first server
        // request, starts only in the granted branch.
        PermissionUtils.permission(PermissionConstants.getPermissions("STORAGE"))
                .callback((isAllGranted, granted, deniedForever, denied) -> {
                    if (!isAllGranted) {
                        AppUtils.exitApp();
                    } else {
                        /**
                         * 初始化Webview支持
                         */
                        QbSdk.initX5Environment(App.getInstance(), new QbSdk.PreInitCallback() {

                            @Override
                            public void onViewInitFinished(boolean arg0) {
                                // x5內核初始化完成的回调，为true表示x5内核加载成功
                                LogCat.e("X5初始化->" + arg0);
                            }

                            @Override
                            public void onCoreInitFinished() {
                            }
                        });

						//检测Root权限
                        LogCat.e("root->" +AppUtils.isAppRoot());

                        // Saved host settings are copied into Constant before init sends the first
                        // verification request.
                        initSP();

                        indexHandler = new IndexHandler(this);

                        init();

                        initReBoot();
                    }

                })
                .request();
    }


    public void initReBoot() {
        // Polls every 5 minutes (300000 ms) and restarts the app once when the clock is between
        // 21:10 and 21:30 today; with 5-minute polling the window is hit about four times, and the
        // IsReBoot flag lets only the first of them restart.
        reBootThread = new Thread(() -> {
            try {
                while (true) {
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 21);
                    calendar.set(Calendar.MINUTE, 10);
                    calendar.set(Calendar.SECOND, 0);

                    long date1 = calendar.getTimeInMillis();

                    calendar = new GregorianCalendar();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, 21);
                    calendar.set(Calendar.MINUTE, 30);
                    calendar.set(Calendar.SECOND, 0);

                    long date2 = calendar.getTimeInMillis();

                    LogCat.e("TimeUtils.getNowMills() > date1->" + (TimeUtils.getNowMills() > date1));
                    LogCat.e("TimeUtils.getNowMills() < date2->" + (TimeUtils.getNowMills() < date2));
                    LogCat.e("TimeUtils.getNowMills()->" + TimeUtils.getNowMills());

                    LogCat.e("date2->" + date2);

                    if (TimeUtils.getNowMills() > date1 && TimeUtils.getNowMills() < date2) {

                        if (SPStaticUtils.getBoolean(SettingKey.IsReBoot)) {
                            LogCat.e("已重启");
                        } else {
                            // The flag is written before restarting, so the relaunched instance,
                            // still inside the window, only logs; it is cleared outside the window
                            // so that the next evening restarts once more.
                            SPStaticUtils.put(SettingKey.IsReBoot, true);
                            LogCat.e("重启");
                            Intent intent = new Intent(App.getInstance(), IndexActivity.class);
                            AlarmManager manager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
                            PendingIntent restartIntent = PendingIntent.getActivity
                                    (App.getInstance(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The alarm relaunches IndexActivity 3 seconds later, after all
                            // activities are finished below.
                            manager.setExact(AlarmManager.RTC, System.currentTimeMillis() + 3000, restartIntent); // 3秒钟后重启应用
                            ActivityUtils.finishAllActivities();
                        }
                    } else {
                        LogCat.e("未到重启时间");
                        SPStaticUtils.put(SettingKey.IsReBoot, false);
                    }

                    Thread.sleep(300000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        });
        reBootThread.start();

    }


    /**
     * 初始化读取SP数据
     */
    public void initSP() {
        // An empty string or -1 read from SharedPreferences counts as no saved value and leaves
        // the Constant default in place; the FTP user and password instead pass the current
        // Constant value as the default.
        String apiHost = SPStaticUtils.getString(SettingKey.ApiHost);

        if (!"".equals(apiHost)) {
            Constant.APIHOST = apiHost;
        }
        LogCat.e("apiHost->" + Constant.APIHOST);

        String ftpHost = SPStaticUtils.getString(SettingKey.FTPHost);

        if (!"".equals(ftpHost)) {
            Constant.FtpHost = ftpHost;
        }
        LogCat.e("ftpHost->" + Constant.FtpHost);

        int ftpPort = SPStaticUtils.getInt(SettingKey.FTPPort);

        if (ftpPort != -1) {
            Constant.FtpPort = ftpPort;
        }

        LogCat.e("ftpPort->" + Constant.FtpPort);

        Constant.FtpUser = SPStaticUtils.getString("FTPUSER", Constant.FtpUser);
        Constant.FtpPwd = SPStaticUtils.getString("FTPPWD", Constant.FtpPwd);


        String websiteHost = SPStaticUtils.getString(SettingKey.WebSiteHost);

        if (!"".equals(websiteHost)) {
            Constant.WEBSITEHOST = websiteHost;
        }

        LogCat.e("ftpHost->" + Constant.WEBSITEHOST);
    }


    /**
     * 设备验证
     */
    public void machineAuth() {

        // With no network only the error text changes; authTimer's next finish calls this method
        // again, so verification keeps retrying.
        if (!NetworkUtils.isConnected()) {
            if (tv_auth_error != null) {
                tv_auth_error.setText("网络未连接!");
            }
            return;
        } else {
            // The request describes this device: Android ID, app version, screen size as
            // width*height, density, model, SDK version and MAC address; the result comes back
            // through KanBanVerifyCallback or KanBanVerifyFailCallback.
            KanBanVerifyRequest request = new KanBanVerifyRequest();
            request.setMachineGuid(DeviceUtils.getAndroidID());

            request.setAPPVersion(AppUtils.getAppVersionName());

            request.setSize(Variable.WIDTH + "*" + Variable.HEIGHT);
            request.setResolution(Variable.DENSITY + "");

            request.setModel(DeviceUtils.getModel());
            request.setSystemVersion(DeviceUtils.getSDKVersionName());


            request.setNetworkMac(getWifiNetworkMac());


            mvpPresenter.KanBanVerify(request);
        }

    }

    /**
     * 获取任务任务
     */
    public void getTask() {
        // Foreground fetch: the false flag routes the result to the dialog-driven branches of
        // GetKanBanTaskCallback and GetKanBanTaskFailCallback.
        if (!NetworkUtils.isConnected()) {
            showGetTaskPop("网络未连接!");
            return;
        } else {
            request = new GetKanBanTaskRequest();
            request.setData(Constant.KBID);
            mvpPresenter.GetKanBanTask(request, false);
            request = null;
        }
    }

    private GetKanBanTaskRequest request;


    /**
     * 后台定时获取任务数据
     */
    public void getTaskByBackground() {
        // Background fetch, used once the fragment is showing tasks; the true flag makes results
        // update the existing fragment instead of the dialog.
        request = new GetKanBanTaskRequest();
        request.setData(Constant.KBID);
        mvpPresenter.GetKanBanTask(request, true);
        request = null;
    }


    /**
     * 设备验证Pop
     */
    public void showAuthPop(String msg) {

        if (tv_auth_machine != null) {
            tv_auth_machine.setText(String.format(getResources().getString(R.string.auth_machine_guid), DeviceUtils.getAndroidID()));
        }

        if (!"".equals(msg) && tv_auth_error != null) {
            tv_auth_error.setText(msg);
        }

        // The retry button cannot be clicked during verification; showGetTaskPop makes it
        // clickable again for manual task fetches.
        btn_auth_try.setClickable(false);

        if (!authPop.isShowing()) {
            try {
                // Showing the dialog fires its show listener, which sends the first verification
                // request.
                authPop.show();
            } catch (Exception e) {
                LogCat.eException(e);
            }
        }

        // From here authTimer repeats machineAuth about every 11 seconds until a successful
        // verification cancels it.
        authTimer.start();
    }

    /**
     * 授权
     */
    private CountDownTimer authTimer = new CountDownTimer(11000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);

            if (null != btn_auth_try) {
                btn_auth_try.setText(String.format(getResources().getString(R.string.auth_time), 
                        (millisUntilFinished / 1000 - 1)));

            }
        }

        @Override
        protected void onCancel(long millisUntilFinished) {
            super.onCancel(millisUntilFinished);
            // Cancelling after successful verification hands control to getTaskTimer, which starts
            // fetching tasks.
            if (getTaskTimer != null) {
                btn_auth_try.setText("设备校验完成");
                getTaskTimer.start();
            }

        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (null != btn_auth_try) {
                btn_auth_try.setText("校验设备中...");
                machineAuth();

                authTimer.start();
            }
        }
    };

    /**
     * 显示任务Pop
     */
    public void showGetTaskPop(String msg) {

        if (tv_auth_machine != null) {
            tv_auth_machine.setText(String.format(getResources().getString(R.string.auth_machine_guid), DeviceUtils.getAndroidID()));
        }

        if (!"".equals(msg) && tv_auth_error != null) {
            tv_auth_error.setText(msg);
        }


        if (!authPop.isShowing()) {
            try {
                authPop.show();
            } catch (Exception e) {
                LogCat.eException(e);
            }
        }

        btn_auth_try.setClickable(true);

        // A click fetches tasks at once, without waiting for getTaskTimer's next cycle.
        btn_auth_try.setOnClickListener(view -> getTask());
    }


    /**
     * 重试获取任务
     */
    private CountDownTimer getTaskTimer = new CountDownTimer(11000, 1000) {
        @Override
        protected void onTick(long millisUntilFinished) {
            super.onTick(millisUntilFinished);

            if (null != btn_auth_try) {
                btn_auth_try.setText(String.format(getResources().getString(R.string.auth_time),
                        (millisUntilFinished / 1000 - 1)));
            }
        }

        @Override
        protected void onStart(long millisUntilFinished) {
            super.onStart(millisUntilFinished);
            getTask();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (null != btn_auth_try) {
                btn_auth_try.setText("正在获取任务...");

                getTaskTimer.start();
            }
        }
    };

    /**
     * 初始化授权页面
     */
    public void initAuthPop() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_auth, null);

        btn_auth_try = view.findViewById(R.id.btn_try);
        tv_auth_machine = view.findViewById(R.id.tv_machine);
        pb_loadingdata = view.findViewById(R.id.pb_loadingdata);
        // Clicking the progress bar ends the whole process.
        pb_loadingdata.setOnClickListener(view1 -> System.exit(0));
        tv_auth_error = view.findViewById(R.id.tv_error);

        authPop = new MaterialDialog.Builder(this).customView(view, false).build();
        // Because it cannot be cancelled, the dialog stays until task data arrives and
        // GetKanBanTaskCallback dismisses it.
        authPop.setCancelable(false);

        authPop.setOnDismissListener(dialog -> getTaskTimer.cancel());

        // Every showing of the dialog sends a verification request.
        authPop.setOnShowListener(dialog -> machineAuth());

    }

    /**
     * 初始化
     */
    private void init() {

        initAuthPop();

        showAuthPop("正在校验设备...");

    }


    @Override
    public void KanBanVerifyCallback(BaseEntity<KanBanVerifyResponse> entity) {
        // KBID is sent as the data of later task requests; a null code is stored as an empty
        // string.
        Constant.KBID = entity.getData().getKBID();

        Constant.KBCode = entity.getData().getCode() == null ? "" : entity.getData().getCode();

        // Stops verification retries; the timer's cancel hook then starts task polling.
        authTimer.cancel();

        showGetTaskPop("设备授权成功，正在获取任务...");

    }

    @Override
    public void KanBanVerifyFailCallback(String msg) {

        // Only the message changes; authTimer keeps retrying on its own.
        if (tv_auth_error != null) {
            tv_auth_error.setText(msg);
        }

    }

    @Override
    public void GetKanBanTaskCallback(BaseEntity<List<GetKanBanTaskResponse>> entity, boolean isBGGetTask) {
        //无任务
        if (entity.getData() == null) {
            // Constant.RequestCount counts empty responses in a row. Starting from 0, the first
            // 100 empty responses raise it to 100, and the 101st resets it and schedules an app
            // restart in 3 seconds.
            showGetTaskPop("设备暂无任务，正在重新获取...");

            //超过多少次无任务则重启应用
            if (Constant.RequestCount >= 100) {
                Constant.RequestCount = 0;
                try {
                    Intent intent = new Intent(App.getInstance(), IndexActivity.class);
                    AlarmManager manager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
                    PendingIntent restartIntent = PendingIntent.getActivity
                            (App.getInstance(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                    manager.setExact(AlarmManager.RTC, System.currentTimeMillis() + 3000, restartIntent); // 3秒钟后重启应用
                    ActivityUtils.finishAllActivities();
                } catch (Exception e) {
                    LogCat.eException(e);
                }
            } else {
                Constant.RequestCount++;
            }


            // Once tasks have been shown, an empty answer hides the fragment and restarts
            // foreground polling.
            if (null != indexFragment) {
                getTaskTimer.start();
                FragmentUtils.hide(indexFragment);
            }

        } else {
            // Any data resets the empty-response count.
            Constant.RequestCount = 0;
            if (isBGGetTask) {
                // Background result: refresh the existing fragment's tasks and let it run them.
                indexFragment.hideNoNetwork();
                indexFragment.setData(entity.getData());
                indexFragment.execTask();
            } else {
                // First data: dismissing the dialog also cancels getTaskTimer through its dismiss
                // listener, and then the fragment is added.
                authPop.dismiss();
                indexFragment = new IndexFragment(entity.getData());
                FragmentUtils.add(getSupportFragmentManager(), indexFragment, R.id.fragment_Container);
            }
        }
    }

    @Override
    public void GetKanBanTaskFailCallback(String msg, boolean isBGGetTask) {
        // Background failures keep the fragment's cycle going and only toggle its no-network
        // notice; foreground failures show the message in the dialog.
        if (isBGGetTask) {
            if (null != indexFragment) {
                if (NetworkUtils.isConnected()) {
                    indexFragment.hideNoNetwork();
                } else {
                    indexFragment.showNoNetwork();
                }
                indexFragment.execTask();
            }
        } else {
            showGetTaskPop(msg);
        }
    }

    @Override
    public void CheckUpdateCallback(BaseEntity<CheckUpdateResponse> entity) {

        // A false getLast is treated as a newer version being available.
        if (null != entity.getData() && !entity.getData().getLast()) {

            // The prompt is built once and reused by later checks.
            if (updatePop == null) {
                updatePop = new MaterialDialog.Builder(IndexActivity.this)
                        .positiveText("确认")
                        .negativeText("取消")
                        .content("发现新版本v" + entity.getData().getVer() + "，是否更新")
                        .cancelable(false)
                        .onPositive((dialog, which) -> {
                            // Marks the download as started so later checks skip the prompt, then
                            // swaps the prompt for a 0–100 progress dialog that DownloadProgress
                            // updates.
                            isUpdate = true;
                            mvpPresenter.DownloadApk(IndexActivity.this, Constant.WEBSITEHOST + entity.getData().getFileUrl());
                            updatePop = new MaterialDialog.Builder(IndexActivity.this).progress(false, 100).build();
                            updatePop.show();
                        })
                        .build();


            }


            if (!isUpdate && !updatePop.isShowing())
                updatePop.show();

        }
    }

    @Override
    public void CheckUpdateFinish() {
        // Each finished check schedules the next one, so checks repeat while the activity is
        // resumed.
        indexHandler.sendEmptyMessageDelayed(Constant.UpdateWhat, Constant.UpdateTime);// 间隔30秒检测一次最新版本
    }


    @Override
    public void DownloadProgress(int progress) {
        // Constant.isUpdate stays true from 100% until InstallApk clears it.
        updatePop.setProgress(progress);
        if (progress == 100)
            Constant.isUpdate = true;
    }

    @Override
    public void DownloadProgressFail(File apk, String msg) {


        // The partial file is deleted and the error is shown in the progress dialog.
        FileUtils.delete(apk);

        updatePop.setContent(msg);

    }

    @Override
    public void InstallApk(File apk) {
        Constant.isUpdate = false;
        updatePop.dismiss();
        LogCat.e(apk.getAbsolutePath());
        AppUtils.installApp(apk.getAbsolutePath());
    }

    @Override
    public void CallGetTask() {
        // ITask hook for fetching tasks in the background.
        getTaskByBackground();
    }

    @Override
    public void CheckUpdate() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    public void GetKanBanTaskFinish() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Update checks run only while the activity is resumed: they start here and are removed in
        // onPause.
        if (null != indexHandler)
            indexHandler.sendEmptyMessageDelayed(Constant.UpdateWhat, Constant.UpdateTime);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != indexHandler)
            indexHandler.removeMessages(Constant.UpdateWhat);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != getTaskTimer) {
            getTaskTimer.cancel();
            getTaskTimer = null;
        }

        if (null != authTimer) {
            authTimer.cancel();
            authTimer = null;
        }

        if (null != authPop) {
            // Cleared first, because getTaskTimer is already null here and the listener would call
            // cancel on it.
            authPop.setOnDismissListener(null);
            authPop.dismiss();
        }

        if (null != updatePop)
            updatePop.dismiss();

        if (null != indexHandler)
            indexHandler.removeMessages(Constant.UpdateWhat);

        if (null != reBootThread)
            reBootThread.interrupt();

    }

    @Override
    protected IndexPresenter createPresenter() {
        return new IndexPresenter(this);
    }


    /**
     * 获取Mac地址
     */
    public String getWifiNetworkMac() {
        // When the Wi-Fi API returns 02:00:00:00:00:00, the address is read from the wlan0
        // interface instead.
        String macAddress = getLocalMacAddressFromWifiInfo(this);

        if ("02:00:00:00:00:00".equals(macAddress)) {
            macAddress = getMacAddr();
        }

        return macAddress;
    }


    public String getLocalMacAddressFromWifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifi.getConnectionInfo();

        return winfo.getMacAddress();
    }


    public String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only wlan0 is considered; a null hardware address gives an empty string.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                // Each byte becomes two uppercase hex digits followed by a colon, and the last
                // colon is then dropped: bytes 0x1A, 0x2B give "1A:2B".
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
        }
        // If wlan0 is not found or any exception occurs, the method returns the same fixed value
        // that the caller checks for.
        return "02:00:00:00:00:00";
    }

    @Override
    public void handleMessage(Message message) {
        // An update message triggers a version check; its result arrives in CheckUpdateCallback
        // and CheckUpdateFinish.
        if(message.what==Constant.UpdateWhat){
            mvpPresenter.CheckUpdate(Constant.AppCode, AppUtils.getAppVersionName());
        }
    }
}
