/*
 * RxJava observer that turns a request's outcome into onSuccess, onFailure and onFinish calls.
 * onNext checks the BaseEntity code, onError maps HTTP errors to messages, and onComplete runs
 * onFinish, then detaches the view and disposes itself.
 */
package cn.lorleria.esopkanban.net;

import cn.lorleria.esopkanban.entity.BaseEntity;
import cn.lorleria.esopkanban.mvp.BaseView;

import com.blankj.utilcode.util.LogUtils;

import io.reactivex.observers.DisposableObserver;

import retrofit2.HttpException;

import utils.Constant;

/**
 * Description: 　处理请求返回
 */
public abstract class ApiCallback<M> extends DisposableObserver<M> {

    /**
     * Cleared in onComplete; while it is null, onError reports no failure and completion skips
     * onFinish.
     */
    private BaseView mvpView;

    protected ApiCallback(BaseView view) {
        mvpView = view;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof HttpException) {     //   HTTP错误
            HttpException httpException = (HttpException) e;

            int code = httpException.code();
            String msg = httpException.getMessage();
            // So a 504 gets the fixed network message, a 404 or 502 gets the fixed server message,
            // and a 500 keeps the HttpException message.
            if (code == 504) {
                msg = "网络不给力";
            }
            if (code == 502 || code == 404) {
                msg = "服务器异常";
            }
            if (mvpView != null) {
                onFailure(msg);
            }
        } else {
            if (mvpView != null)
                onFailure(e.getMessage());
        }

        if (mvpView != null)
            LogUtils.e(e.toString());
        // Runs even without a view, since onComplete never follows an error.
        onFinish();
    }

    @Override
    public void onNext(M m) {
        if (mvpView != null) {

            //更新请求不检查状态码，直接用onSuccess返回
            if (Constant.isUpdate) {
                onSuccess(m);
            } else {
                // Every non-update response is cast to BaseEntity; code 200 succeeds, and anything
                // else fails with its info or a fixed server message.
                BaseEntity result = (BaseEntity) m;
                if (result.getCode() == 200) {
                    onSuccess(m);
                } else {
                    if (result.getInfo() != null)
                        onFailure(result.getInfo());
                    else onFailure("服务器异常");
                }
            }
        } else {
            onFailure("服务器异常");
        }
    }

    @Override
    public void onComplete() {
        if (mvpView != null)
            onFinish();
        mvpView = null;
        dispose();
    }

    /* Called when the data is processed  完整数据时回调 */
    public abstract void onFinish();

    /* Called when failure happen 错误时回调 */
    public abstract void onFailure(String msg);

    /* Called when request is success and response code is 200 正常时回调 */
    public abstract void onSuccess(M m);


}
