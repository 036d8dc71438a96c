package cn.lorleria.esopkanban.view.webview;

import android.content.Context;
import android.util.AttributeSet;

public class BrowserView extends MyWebView {

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
