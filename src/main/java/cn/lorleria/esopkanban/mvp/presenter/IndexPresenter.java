/*
 * Presenter for the index view that wraps four server calls: verification, task fetching, update
 * checking and APK download. Each method subscribes a call through the inherited addSubscription
 * or addDownloadSubscription, using an ApiCallback bound to the attached view. That callback
 * routes success, failure and finish back to matching view methods. The view is attached in the
 * constructor because every callback reads mvpView.
 */
package cn.lorleria.esopkanban.mvp.presenter;

import android.content.Context;

import cn.lorleria.esopkanban.entity.BaseEntity;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateRequest;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateResponse;
import cn.lorleria.esopkanban.entity.GetKanBanTask.GetKanBanTaskRequest;
import cn.lorleria.esopkanban.entity.GetKanBanTask.GetKanBanTaskResponse;
import cn.lorleria.esopkanban.entity.KanBanVerify.KanBanVerifyRequest;
import cn.lorleria.esopkanban.entity.KanBanVerify.KanBanVerifyResponse;
import cn.lorleria.esopkanban.mvp.BasePresenter;
import cn.lorleria.esopkanban.mvp.view.IndexView;
import cn.lorleria.esopkanban.net.ApiCallback;
import cn.lorleria.esopkanban.net.ApiClient;
import cn.lorleria.esopkanban.net.DownloadListener;
import cn.lorleria.esopkanban.net.api.ApiCenter;
import cn.lorleria.esopkanban.net.api.DownloadApiCenter;

import java.io.File;
import java.util.List;

import utils.AppUpdateUtils;
import utils.LogCat;

public class IndexPresenter extends BasePresenter<IndexView> {

    public IndexPresenter(IndexView mvpView) {
        attachView(mvpView);
    }

    /**
     * Success and failure go straight to the view, and nothing is reported on finish.
     */
    public void KanBanVerify(KanBanVerifyRequest request) {
        addSubscription(apiClient.getService(ApiCenter.class).KanBanVerify(request), new ApiCallback<BaseEntity<KanBanVerifyResponse>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<KanBanVerifyResponse> baseEntity) {
                mvpView.KanBanVerifyCallback(baseEntity);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.KanBanVerifyFailCallback(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * The background flag is captured by the callback and handed back unchanged to both result
     * methods, so the view can tell which kind of request answered.
     */
    public void GetKanBanTask(GetKanBanTaskRequest request, final boolean background) {
        addSubscription(apiClient.getService(ApiCenter.class).GetKanBanTask(request), new ApiCallback<BaseEntity<List<GetKanBanTaskResponse>>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<List<GetKanBanTaskResponse>> baseEntity) {
                mvpView.GetKanBanTaskCallback(baseEntity, background);
            }

            @Override
            public void onFailure(String msg) {
                mvpView.GetKanBanTaskFailCallback(msg, background);
            }

            @Override
            public void onFinish() {
                // Called through ApiCallback's finish hook, separate from the success and failure
                // reports.
                mvpView.GetKanBanTaskFinish();
            }
        });
    }


    public void CheckUpdate(String appCode, String appVersion) {
        CheckUpdateRequest request = new CheckUpdateRequest();
        request.setCode(appCode);
        request.setVer(appVersion);
        // Uses ApiClient.getInstance() rather than the inherited apiClient. Failures are dropped,
        // so CheckUpdateFinish is the only signal the view gets when no update answer arrives.
        addSubscription(ApiClient.getInstance().getService(ApiCenter.class).CheckUpdate(request), new ApiCallback<BaseEntity<CheckUpdateResponse>>(mvpView) {
            @Override
            public void onSuccess(BaseEntity<CheckUpdateResponse> baseEntity) {
                mvpView.CheckUpdateCallback(baseEntity);
            }

            @Override
            public void onFinish() {
                mvpView.CheckUpdateFinish();
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    public void DownloadApk(Context context, String updateUrl) {
        LogCat.e("updateUrl->" + updateUrl);
        // The local file name is the text after the last slash, so a/b/app.apk gives app.apk. A
        // URL with no slash yields the whole string, because lastIndexOf returns -1 and the
        // substring starts at 0.
        final File file = AppUpdateUtils.getDownAppFile(context, updateUrl.substring(updateUrl.lastIndexOf("/") + 1));
        // Each progress value reported by the download service is forwarded to the view as it is.
        DownloadListener downloadListener = progress -> mvpView.DownloadProgress(progress);
        addDownloadSubscription(file, apiClient.getDownloadService(DownloadApiCenter.class, downloadListener).downloadFile(updateUrl), new ApiCallback(mvpView) {
            @Override
            public void onSuccess(Object o) {
                // The response object is ignored; the final file chosen above is what the view
                // installs.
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
