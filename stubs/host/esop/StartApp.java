/*
 * The start command's launcher (README). It does the device's part under Robolectric (TestApp), starts the ESOP
 * API stand-in (port -DapiPort, data -Ddata) and an FTP server on stubs/ftp (port -DftpPort) on this machine,
 * stores the settings keys as SettingActivity does (APIHOST, WEBSITEHOST, FTPHOST, FTPPORT: given with -D, else
 * pointing at those two), launches IndexActivity and runs its main looper in step with the clock for -Dseconds,
 * printing what the screen shows whenever it changes.
 */
package esop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPStaticUtils;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.lorleria.esopkanban.view.activity.IndexActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        EsopApiServer api = new EsopApiServer(Integer.getInteger("apiPort", 18080),
                new File(System.getProperty("data", "stubs/esop-data.json")), new File("stubs/www"));
        int ftpPort = Integer.getInteger("ftpPort", 18021);
        FtpServer ftp = FtpFolder.start(ftpPort, new File("stubs/ftp"));
        String local = "http://127.0.0.1:" + api.port() + "/";
        SPStaticUtils.put("APIHOST", System.getProperty("APIHOST", local));
        SPStaticUtils.put("WEBSITEHOST", System.getProperty("WEBSITEHOST", local));
        SPStaticUtils.put("FTPHOST", System.getProperty("FTPHOST", "127.0.0.1"));
        SPStaticUtils.put("FTPPORT", Integer.getInteger("FTPPORT", ftpPort));
        Activity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        String shown = "";
        Toast toastShown = null;
        long start = System.currentTimeMillis(), end = start + 1000L * Integer.getInteger("seconds", 60);
        while (System.currentTimeMillis() < end) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            String screen = "屏幕: " + describe(activity.getWindow().getDecorView())
                    + (dialog != null && dialog.isShowing() ? "| 对话框: " + describe(dialog.getWindow().getDecorView()) : "");
            if (!screen.equals(shown)) {
                System.out.println("[" + (System.currentTimeMillis() - start) / 1000 + " s] " + screen);
                shown = screen;
            }
            Toast toast = ShadowToast.getLatestToast();
            if (toast != null && toast != toastShown && toast.getView() != null) {
                System.out.println("[" + (System.currentTimeMillis() - start) / 1000 + " s] 提示: " + describe(toast.getView()));
                toastShown = toast;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ftp.stop();
        api.stop();
    }

    /**
     * The texts, pages, images and players that are on the screen inside view.
     */
    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            return shadowOf(web).getLastLoadDataWithBaseURL() != null
                    ? "[网页内容 " + shadowOf(web).getLastLoadDataWithBaseURL().data + "] " : "[网页 " + shadowOf(web).getLastLoadedUrl() + "] ";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + " " : "";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID) {
            return "[图片 " + view.getResources().getResourceEntryName(view.getId()) + "] ";
        }
        StringBuilder text = new StringBuilder();
        if (view.getClass().getName().contains("PDFView") || view.getClass().getName().contains("jzvd")) {
            text.append("[").append(view.getClass().getSimpleName()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
