/*
 * Settings screen that loads the API host, FTP host and port, and package download host from
 * SharedPreferences into edit fields, falling back to the defaults in Constant, and writes them
 * back on save. Saving updates both the preferences and the static Constant fields, then closes
 * every activity and reopens IndexActivity so the new values take effect. The update button asks
 * SettingPresenter for a version check, and the presenter answers through CheckUpdateCallback,
 * then DownloadProgress, DownloadProgressFail or InstallApk to drive the download and install.
 */
package cn.lorleria.esopkanban.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorleria.esopkanban.BaseActivity;
import cn.lorleria.esopkanban.R;
import cn.lorleria.esopkanban.entity.BaseEntity;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateResponse;
import cn.lorleria.esopkanban.mvp.presenter.SettingPresenter;
import cn.lorleria.esopkanban.mvp.view.SettingView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;

import utils.Constant;
import utils.LogCat;
import utils.SettingKey;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity<SettingPresenter> implements SettingView, View.OnClickListener {
    //ftp主设备
    EditText etFTPHost;
    //ftp主设备端口
    EditText etFTPPort;
    //安装包下载地址
    EditText et_packDownloadUrl;
    //保存
    TextView tvSave;
    //进入X5调试
    TextView tv_open_tbs;
    //api接口
    EditText etAPIHost;
    //软件版本
    TextView tv_check_update;
    //檢測更新進度
    ProgressBar pb_Progress_Update;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViewAndData() {
        // Views must be bound before the listeners and the initial text are set below, or those
        // calls would hit null fields.
        etAPIHost = findViewById(R.id.et_APIHost);
        etFTPHost = findViewById(R.id.et_FTPHost);
        etFTPPort = findViewById(R.id.et_FTPPort);
        et_packDownloadUrl = findViewById(R.id.et_packDownloadUrl);
        tvSave = findViewById(R.id.tv_save);
        tv_check_update = findViewById(R.id.tv_check_update);
        pb_Progress_Update = findViewById(R.id.pb_Progress_Update);
        tv_open_tbs = findViewById(R.id.tv_open_tbs);
        tvSave.setOnClickListener(this);
        tv_check_update.setOnClickListener(this);
        tv_open_tbs.setOnClickListener(this);
        //  初始化数据
        String APIHost = SPStaticUtils.getString(SettingKey.ApiHost);
        // SPStaticUtils.getString returns an empty string for a missing key, so empty means
        // nothing has been saved yet and the Constant default is shown.
        if ("".equals(APIHost)) {
            etAPIHost.setText(Constant.APIHOST);
        } else {
            etAPIHost.setText(APIHost);
        }
        String FTPHost = SPStaticUtils.getString(SettingKey.FTPHost);
        if ("".equals(FTPHost)) {
            etFTPHost.setText(Constant.FtpHost);
        } else {
            etFTPHost.setText(FTPHost);
        }
        int FTPPort = SPStaticUtils.getInt(SettingKey.FTPPort);
        // SPStaticUtils.getInt returns -1 for a missing key, so -1 means no saved port; a port
        // saved as -1 would also read back as the default.
        if (FTPPort == -1) {
            etFTPPort.setText(String.valueOf(Constant.FtpPort));
        } else {
            etFTPPort.setText(String.valueOf(FTPPort));
        }
        String updateHost = SPStaticUtils.getString(SettingKey.WebSiteHost);
        if ("".equals(updateHost)) {
            et_packDownloadUrl.setText(Constant.WEBSITEHOST);
        } else {
            et_packDownloadUrl.setText(updateHost);
        }
        //版本号
        tv_check_update.setText("v" + AppUtils.getAppVersionName() + "检查更新");
    }

    @Override
    protected SettingPresenter createPresenter() {
        // Stored by BaseActivity as mvpPresenter, which onClick and CheckUpdateCallback use to
        // start the check and the download.
        return new SettingPresenter(this);
    }

    @Override
    public void onClick(View view) {
        // All fields are read on every click, but only the save branch uses them.
        String apiHost = etAPIHost.getText().toString().trim();
        String ftpHost = etFTPHost.getText().toString().trim();
        String updateHost = et_packDownloadUrl.getText().toString().trim();
        // Checks run in field order and stop at the first empty one, so only one prompt is shown
        // per tap.
        if (view.getId() == R.id.tv_save) {
            if ("".equals(apiHost)) {
                ToastUtils.showShort("请输入接口地址");
                return;
            }
            if ("".equals(ftpHost)) {
                ToastUtils.showShort("请输入ftp服务器地址");
                return;
            }
            if ("".equals(updateHost)) {
                ToastUtils.showShort("请输入安装包下载地址");
                return;
            }
            int ftpPort;
            try {
                // Empty or non-numeric text throws NumberFormatException and shows the port
                // prompt; any integer, including 0 or a negative value, is accepted.
                ftpPort = Integer.parseInt(etFTPPort.getText().toString().trim());
            } catch (NumberFormatException e) {
                ToastUtils.showShort("请输入ftp服务器端口");
                return;
            }
            // Preferences keep the values across restarts, while the Constant fields are what the
            // running process reads, so both are written.
            SPStaticUtils.put(SettingKey.ApiHost, apiHost);
            SPStaticUtils.put(SettingKey.FTPHost, ftpHost);
            SPStaticUtils.put(SettingKey.FTPPort, ftpPort);
            SPStaticUtils.put(SettingKey.WebSiteHost, updateHost);
            Constant.APIHOST = apiHost;
            Constant.FtpHost = ftpHost;
            Constant.FtpPort = ftpPort;
            Constant.WEBSITEHOST = updateHost;
            LogCat.e("apiHost->" + apiHost);
            LogCat.e("ftpHost->" + ftpHost);
            LogCat.e("ftpPort->" + ftpPort);
            LogCat.e("updateHost->" + updateHost);
            LogCat.e("保存设置成功");
            KeyboardUtils.hideSoftInput(this);
            //  结束当前activity和先前activity
            ActivityUtils.finishAllActivities(true);
            //  启动主界面
            startActivity(new Intent(this, IndexActivity.class));
        }
        //  检测更新
        else if (view.getId() == R.id.tv_check_update) {
            // Sends the app code and current version name; the reply arrives asynchronously in
            // CheckUpdateCallback.
            mvpPresenter.CheckUpdate(Constant.AppCode, AppUtils.getAppVersionName());
        } else if (view.getId() == R.id.tv_open_tbs) {
            startActivity(new Intent(this, X5DebugActivity.class));
        }
    }

    @Override
    public void CheckUpdateCallback(BaseEntity<CheckUpdateResponse> tBaseEntity) {
        // Null data means the server has no entry for this app code.
        if (tBaseEntity.getData() != null) {
            if (!tBaseEntity.getData().getLast()) {
                // The download address is plain concatenation of the saved host and the returned
                // file path, with no separator added between them.
                mvpPresenter.DownloadApk(this, Constant.WEBSITEHOST + tBaseEntity.getData().getFileUrl());
                ToastUtils.showLong("正在下载...");
                //显示进度
                pb_Progress_Update.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showLong("当前是最新版本");
            }
        } else {
            ToastUtils.showLong("后台没有配置AppCode");
        }
    }

    @Override
    public void DownloadProgress(int progress) {
        //更新进度
        if (progress == 100)
            Constant.isUpdate=true;
        // Reaching 100 sets the shared isUpdate flag, which InstallApk clears again just before
        // installing.
        pb_Progress_Update.setProgress(progress);
    }

    @Override
    public void DownloadProgressFail(File destFile, String error) {
        //失败删除文件
        FileUtils.delete(destFile);
        // The error text is appended directly after the failure message with no separator.
        ToastUtils.showLong("下载失败" + error);
        //设置进度不可见
        pb_Progress_Update.setVisibility(View.GONE);
    }

    @Override
    public void InstallApk(File destFile) {
        // Cleared before the installer starts so the flag only covers the
        // finished-but-not-installed window.
        Constant.isUpdate=false;
        //设置进度不可见
        pb_Progress_Update.setVisibility(View.GONE);
        LogCat.e(destFile.getAbsolutePath());
        //下载完成，安装APK
        AppUtils.installApp(destFile.getAbsolutePath());
    }
}
