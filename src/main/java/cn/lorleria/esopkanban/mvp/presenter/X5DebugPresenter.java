/*
 * Attaches its view and adds no requests or methods beyond what BasePresenter provides.
 */
package cn.lorleria.esopkanban.mvp.presenter;

import cn.lorleria.esopkanban.mvp.BasePresenter;
import cn.lorleria.esopkanban.mvp.view.X5DebugView;

public class X5DebugPresenter extends BasePresenter<X5DebugView> {
    public X5DebugPresenter(X5DebugView mvpView) {
        attachView(mvpView);
    }
}
