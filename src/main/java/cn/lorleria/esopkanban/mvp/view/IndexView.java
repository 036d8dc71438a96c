/*
 * Callbacks that deliver update-check results, APK download progress, failure and install
 * requests, kanban task fetch results and verification results to the view, each with success,
 * failure or finish hooks. The task fetch callbacks also carry an isBGGetTask flag to tell a
 * background fetch from a foreground one.
 */
package cn.lorleria.esopkanban.mvp.view;

import cn.lorleria.esopkanban.entity.BaseEntity;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateResponse;
import cn.lorleria.esopkanban.entity.GetKanBanTask.GetKanBanTaskResponse;
import cn.lorleria.esopkanban.entity.KanBanVerify.KanBanVerifyResponse;
import cn.lorleria.esopkanban.mvp.BaseView;

import java.io.File;
import java.util.List;

public interface IndexView extends BaseView {
    void CheckUpdateCallback(BaseEntity<CheckUpdateResponse> response);

    void CheckUpdateFinish();

    void DownloadProgressFail(File apk, String msg);

    void DownloadProgress(int progress);

    void InstallApk(File apk);

    void GetKanBanTaskCallback(BaseEntity<List<GetKanBanTaskResponse>> entity, boolean isBGGetTask);
    void GetKanBanTaskFailCallback(String msg, boolean isBGGetTask);

    void GetKanBanTaskFinish();

    void KanBanVerifyCallback(BaseEntity<KanBanVerifyResponse> entity);
    void KanBanVerifyFailCallback(String errorInfo);
}
