/*
 * Handler that forwards every message to its IndexHandlerCallback, then removes any update-check
 * messages still queued so that repeated posts do not pile up.
 */
package cn.lorleria.esopkanban.view.activity;

import android.os.Handler;
import android.os.Message;

import utils.Constant;

public class IndexHandler extends Handler {

    IndexHandlerCallback callback;

    public IndexHandler(IndexHandlerCallback callback){
        this.callback=callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        callback.handleMessage(msg);

        removeMessages(Constant.UpdateWhat);
    }
}
