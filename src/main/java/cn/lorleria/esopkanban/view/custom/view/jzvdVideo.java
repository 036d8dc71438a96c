/*
 * Jiaozi video player that hides the fullscreen button and turns the back button into a toggle for
 * the device system bar, run as shell commands through su. Playback completion is forwarded to an
 * IVideoComplete listener, and playVideo starts a preloaded video.
 */
package cn.lorleria.esopkanban.view.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;
import cn.lorleria.esopkanban.view.custom.view.entity.IVideoComplete;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The show/hide wiring is done only in the attribute constructor used for XML inflation; the
 * single-argument constructor leaves the default buttons.
 */
public class jzvdVideo extends JzvdStd {
    private IVideoComplete videoComplete;
    public jzvdVideo(Context context) {
        super(context);
    }
    /**
     * True means the system bar is currently set hidden; each back tap flips it and sends the
     * matching setting.
     */
    private boolean isLock = true;

    public jzvdVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        fullscreenButton.setVisibility(View.GONE);
        backButton.setOnClickListener(view -> {
            if (isLock) {
                // Writes the setting first, then broadcasts so the system bar reacts to the
                // changed value.
                execRootCmdSilent("settings put system systembar_hide 0");
                execRootCmdSilent("am broadcast -a com.tchip.changeBarHideStatus");
                isLock = false;
            } else {
                isLock = true;
                execRootCmdSilent("settings put system systembar_hide 1");
                execRootCmdSilent("am broadcast -a com.tchip.changeBarHideStatus");
            }

        });
    }

    /**
     * 执行命令但不关注结果输出
     */
    private void execRootCmdSilent(String cmd) {
        Process process = null;
        DataOutputStream os = null;
        try {
            // Opens a root shell and feeds it the command followed by exit so the shell ends and
            // waitFor returns; on devices without su the exception is only printed.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // setVideoComplete must be called before playback ends, or this call throws a
        // NullPointerException.
        videoComplete.VideoComplete();
    }

    public void setVideoComplete(IVideoComplete videoComplete) {
        this.videoComplete = videoComplete;
    }

    public synchronized void playVideo() {
        // Sets the inherited preloading flag before asking the parent class to start the preloaded
        // video.
        preloading = true;
        startVideoAfterPreloading();
    }

    public synchronized void releaseAllVideo() {
        // Delegates to the inherited static releaseAllVideos, so it releases players across the
        // app, not just this one.
        releaseAllVideos();
    }


}
