package cn.lorleria.esopkanban;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.lorleria.esopkanban.mvp.BasePresenter;

public abstract class BaseActivity<P extends BasePresenter> extends FragmentActivity {

    protected P mvpPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayoutID());
        mvpPresenter = createPresenter();
        initViewAndData();
    }

    protected abstract int getContentViewLayoutID();

    protected abstract P createPresenter();

    protected abstract void initViewAndData();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mvpPresenter != null) {
            mvpPresenter.detachView();
        }
    }
}
