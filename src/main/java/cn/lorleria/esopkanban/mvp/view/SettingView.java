/*
 * Callback set limited to the update-check result and the APK download progress, failure and
 * install hooks, with no task or verification callbacks.
 */
package cn.lorleria.esopkanban.mvp.view;

import cn.lorleria.esopkanban.entity.BaseEntity;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateResponse;
import cn.lorleria.esopkanban.mvp.BaseView;

import java.io.File;

public interface SettingView extends BaseView {

    void CheckUpdateCallback(BaseEntity<CheckUpdateResponse> response);

    void DownloadProgressFail(File apk, String msg);

    void DownloadProgress(int progress);

    void InstallApk(File apk);

}
