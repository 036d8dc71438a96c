/*
 * Receives every message delivered to a PDFHandler, on its looper thread.
 */
package cn.lorleria.esopkanban.view.custom.view;

import android.os.Message;

public interface PDFHandlerCallback {
    void PDFHandlerMessage(Message msg);
}
