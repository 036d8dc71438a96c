/*
 * Retrofit service declaring three POST endpoints. Each one sends its request object as a
 * Gson-serialized JSON body to a path relative to Constant.APIHOST and returns an Observable of
 * BaseEntity. ApiCallback treats a BaseEntity code of 200 as success.
 */
package cn.lorleria.esopkanban.net.api;

import cn.lorleria.esopkanban.entity.BaseEntity;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateRequest;
import cn.lorleria.esopkanban.entity.CheckUpdate.CheckUpdateResponse;
import cn.lorleria.esopkanban.entity.GetKanBanTask.GetKanBanTaskRequest;
import cn.lorleria.esopkanban.entity.GetKanBanTask.GetKanBanTaskResponse;
import cn.lorleria.esopkanban.entity.KanBanVerify.KanBanVerifyRequest;
import cn.lorleria.esopkanban.entity.KanBanVerify.KanBanVerifyResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Desc   : API接口定义地方
 */
public interface ApiCenter {

    @POST("learun/adms/ESOP/CheckUpdate")
    Observable<BaseEntity<CheckUpdateResponse>> CheckUpdate(@Body CheckUpdateRequest pack);

    /**
     * Returns the whole task list wrapped in one BaseEntity, matching the List type in
     * GetKanBanTaskCallback.
     */
    @POST("learun/adms/ESOP/GetKanBanTask")
    Observable<BaseEntity<List<GetKanBanTaskResponse>>> GetKanBanTask(@Body GetKanBanTaskRequest pack);

    @POST("learun/adms/ESOP/KanBanVerify")
    Observable<BaseEntity<KanBanVerifyResponse>> KanBanVerify(@Body KanBanVerifyRequest pack);
}
