/*
 * Handler that hands every message to one PDFHandlerCallback and lets callers cancel pending
 * messages by what code.
 */
package cn.lorleria.esopkanban.view.custom.view;

import android.os.Handler;
import android.os.Message;

public class PDFHandler extends Handler {
    private PDFHandlerCallback callback;
    public PDFHandler(PDFHandlerCallback callback){
        this.callback = callback;
    }

    public void PDFRemoveMessage(int what){
        // Removes only queued messages with this what; a message already being handled is not
        // affected.
        removeMessages(what);
    }

    @Override
    public void handleMessage(Message msg) {
        callback.PDFHandlerMessage(msg);
    }
}
