package cn.lorleria.esopkanban;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPStaticUtils;

import org.apache.ftpserver.FtpServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import esop.EsopApiServer;
import esop.FtpFolder;
import utils.Constant;
import cn.lorleria.esopkanban.view.activity.IndexActivity;

/**
 * The tests' host: the ESOP API stand-in and an FTP server on this machine, the settings pointing at them,
 * and the main looper run while the app's background work goes on.
 */
public class Host {

    public static EsopApiServer api;
    public static FtpServer ftp;
    public static File dataFile, www, ftpDir;
    public static int ftpPort;

    /**
     * Starts both servers with this data (lenient JSON) and points the app's settings (saved, and as the app holds them) at them.
     */
    public static void serve(String data) throws Exception {
        File dir = Files.createTempDirectory("host").toFile();
        dataFile = new File(dir, "data.json");
        www = new File(dir, "www");
        ftpDir = new File(dir, "ftp");
        ftpDir.mkdirs();
        setData(data);
        api = new EsopApiServer(0, dataFile, www);
        ftpPort = freePort();
        ftp = FtpFolder.start(ftpPort, ftpDir);
        String site = "http://127.0.0.1:" + api.port() + "/";
        SPStaticUtils.put("APIHOST", site);
        SPStaticUtils.put("WEBSITEHOST", site);
        SPStaticUtils.put("FTPHOST", "127.0.0.1");
        SPStaticUtils.put("FTPPORT", ftpPort);
        Constant.APIHOST = Constant.WEBSITEHOST = site;
        Constant.FtpHost = "127.0.0.1";
        Constant.FtpPort = ftpPort;
        Constant.KBID = null;
        Constant.RequestCount = 0;
        Constant.isUpdate = false;
    }

    /**
     * The data file with this device on board KB1, whose tasks are given, and version 1.0 of the app (the one running).
     */
    public static String board(String tasks) {
        return "{devices:{'" + TestApp.ANDROID_ID + "':{KBID:KB1,Code:L1}},boards:{KB1:[" + tasks + "]},"
                + "versions:{ESOPKanBan:{Ver:'1.0',FileUrl:'pkg/ESOPKanBan.apk'}}}";
    }

    public static void setData(String data) throws Exception {
        Files.write(dataFile.toPath(), data.getBytes(StandardCharsets.UTF_8));
    }

    public static void stop() {
        if (System.getSecurityManager() != null) System.setSecurityManager(null);
        exits = 0;
        if (api != null) api.stop();
        if (ftp != null) ftp.stop();
        api = null;
        ftp = null;
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Launches the launcher activity as the device does, on a night it has already restarted.
     */
    public static ActivityController<IndexActivity> launch() {
        SPStaticUtils.put("IsReBoot", true);
        return Robolectric.buildActivity(IndexActivity.class).setup();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    public static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static int exits;

    /**
     * From here until stop(), System.exit is counted in exits and stopped with a SecurityException.
     */
    public static void trapExits() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits++;
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * What the system WebView inside an X5 WebView last loaded: its data, or else its URL.
     */
    public static String loaded(View view) {
        ShadowWebView web = shadowOf(find(view, WebView.class));
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl();
    }

    /**
     * The first view of this type in view's tree.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The latest toast's text (ToastUtils shows it in a view of its own).
     */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView view = toast == null ? null : find(toast.getView(), TextView.class);
        return view == null ? "" : text(view);
    }
}
