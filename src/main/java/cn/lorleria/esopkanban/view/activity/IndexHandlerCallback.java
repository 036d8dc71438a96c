/*
 * Receives messages forwarded by IndexHandler; IndexActivity implements it.
 */
package cn.lorleria.esopkanban.view.activity;

import android.os.Message;

public interface IndexHandlerCallback {
    void handleMessage(Message message);
}
