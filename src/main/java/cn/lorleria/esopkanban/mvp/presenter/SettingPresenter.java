/*
 * Presenter for the settings view, offering an update check and an APK download. Both are
 * subscribed through the inherited BasePresenter helpers, with callbacks tied to the attached
 * view. It mirrors IndexPresenter's versions of these two methods, except that a finished update
 * check is not reported to the view.
 */
package cn.lorleria.esopkanban.mvp.presenter;

import android.content.Context;

import cn.lorleria.esopkanban.entity.BaseEntity;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateRequest;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateResponse;
import cn.lorleria.esopkanban.mvp.BasePresenter;
import cn.lorleria.esopkanban.mvp.view.SettingView;
import cn.lorleria.esopkanban.net.ApiCallback;
import cn.lorleria.esopkanban.net.DownloadListener;
import cn.lorleria.esopkanban.net.api.ApiCenter;
import cn.lorleria.esopkanban.net.api.DownloadApiCenter;

import java.io.File;

import utils.AppUpdateUtils;
import utils.LogCat;

public class SettingPresenter extends BasePresenter<SettingView> {

    public SettingPresenter(SettingView mvpView) {
        attachView(mvpView);
    }


    public void CheckUpdate(String appCode, String appVersion) {
        CheckUpdateRequest request = new CheckUpdateRequest();
        request.setCode(appCode);
        request.setVer(appVersion);
        // Only a successful reply reaches the view. Failure and finish are ignored, so the view
        // receives nothing when the check fails.
        addSubscription(apiClient.getService(ApiCenter.class).CheckUpdate(request), new ApiCallback<BaseEntity<CheckUpdateResponse>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<CheckUpdateResponse> baseEntity) {
                mvpView.CheckUpdateCallback(baseEntity);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    public void DownloadApk(Context context, String updateUrl) {
        LogCat.e("updateUrl->" + updateUrl);
        // The file name is the URL's last path segment, as in IndexPresenter, so a/b/app.apk
        // downloads to app.apk.
        final File file = AppUpdateUtils.getDownAppFile(context, updateUrl.substring(updateUrl.lastIndexOf("/") + 1));
        DownloadListener downloadListener = progress -> mvpView.DownloadProgress(progress);
        addDownloadSubscription(file, apiClient.getDownloadService(DownloadApiCenter.class, downloadListener).downloadFile(updateUrl), new ApiCallback(mvpView) {
            @Override
            public void onSuccess(Object o) {
                // On success the downloaded file goes to the view to install. On failure the same
                // file object and the message go to DownloadProgressFail.
                mvpView.InstallApk(file);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.DownloadProgressFail(file, msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
