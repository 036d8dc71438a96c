/*
 * Debug screen that loads a fixed TBS/X5 debug page into MyWebView, with a back control that
 * simply finishes the activity. The web view is destroyed after super.onDestroy so it does not
 * outlive the screen.
 */
package cn.lorleria.esopkanban.view.activity;

import android.widget.LinearLayout;

import cn.lorleria.esopkanban.BaseActivity;
import cn.lorleria.esopkanban.R;
import cn.lorleria.esopkanban.mvp.presenter.X5DebugPresenter;
import cn.lorleria.esopkanban.mvp.view.X5DebugView;
import cn.lorleria.esopkanban.view.webview.MyWebView;

public class X5DebugActivity extends BaseActivity<X5DebugPresenter> implements X5DebugView {
    MyWebView myWebView;
    LinearLayout ll_back1;
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x5debug;
    }

    @Override
    protected void initViewAndData() {
        myWebView = findViewById(R.id.my_webView);
        ll_back1 = findViewById(R.id.ll_back1);
        ll_back1.setOnClickListener(view -> X5DebugActivity.this.finish());
        myWebView.loadUrl("http://debugtbs.qq.com");//X5 浏览服务
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the web view explicitly so the X5 engine releases its resources when the screen
        // closes.
        myWebView.destroy();
    }

    @Override
    protected X5DebugPresenter createPresenter() {
        return new X5DebugPresenter(this);
    }

}
