/*
 * Robolectric tests that drive SettingActivity, X5DebugActivity and IndexActivity through their
 * views, then check the results in SPStaticUtils preferences, Constant's static fields, toasts,
 * dialogs and started intents. The update tests have Host answer with a board whose version has
 * been raised and serve a copied file as the package. They then wait on the app's background
 * download until an install intent or a failure toast appears. Tests share static state (Constant,
 * the preferences, Host), so each one sets what it needs first, and tearDown stops Host after
 * every test.
 */
package cn.lorleria.esopkanban;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import cn.lorleria.esopkanban.view.activity.IndexActivity;
import cn.lorleria.esopkanban.view.activity.SettingActivity;
import cn.lorleria.esopkanban.view.activity.X5DebugActivity;
import utils.AppUpdateUtils;
import utils.Constant;

/**
 * The settings screen, the update check with its download and install, the X5 debug page, and the index
 * screen's own update check.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Turns the quoted '1.0' in the board data into '1.1', so the update check sees a newer
     * version; the index test later expects "v1.1" in the dialog text. If the text holds no quoted
     * '1.0', replace returns it unchanged.
     */
    private static String newer(String tasks) {
        return Host.board(tasks).replace("'1.0'", "'1.1'");
    }

    /**
     * Replaced on every open(), so field() and the view lookups always read the latest screen.
     */
    private SettingActivity activity;

    @After
    public void tearDown() {
        // Runs after every test so a server started by one test does not keep answering, or keep
        // its port, in the next.
        Host.stop();
    }

    private void open() {
        // setup() runs create, start and resume, so the fields are filled from the preferences as
        // they are at this moment; tests call open() again after changing preferences.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * The update package on the stand-in's website, and where the app keeps it.
     */
    private static byte[] servePackage() throws Exception {
        File served = new File(Host.www, "pkg/ESOPKanBan.apk");
        served.getParentFile().mkdirs();
        // The copied bytes only need to match the download byte for byte. Files.copy without
        // REPLACE_EXISTING throws if the target already exists, so this can run only once for a
        // given served folder.
        Files.copy(new File("stubs/ftp/ESOP/guide.pdf").toPath(), served.toPath());
        // Returned so the test can compare it with what the app saved at downloaded().
        return Files.readAllBytes(served.toPath());
    }

    private static File downloaded() {
        // The same location serves both checks: full content after a successful download, and
        // absence after a failed one.
        return AppUpdateUtils.getDownAppFile(RuntimeEnvironment.getApplication(), "ESOPKanBan.apk");
    }

    private static void assertInstallStarted() {
        // getNextStartedActivity removes the intent it returns, so this can be called once per
        // install; the download test only peeks first for that reason.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("ESOPKanBan.apk"));
    }

    @Test
    public void fieldsShowTheDefaultsOrTheSavedSettings() {
        // With the preferences cleared, the fields must show Constant's defaults.
        SPStaticUtils.clear();
        open();
        assertEquals(Constant.APIHOST, field(R.id.et_APIHost).getText().toString());
        assertEquals(String.valueOf(Constant.FtpPort), field(R.id.et_FTPPort).getText().toString());
        SPStaticUtils.put("APIHOST", "http://saved/");
        SPStaticUtils.put("FTPHOST", "ftp.saved");
        // The port is stored as an int and must come back into the text field as "2121".
        SPStaticUtils.put("FTPPORT", 2121);
        SPStaticUtils.put("WEBSITEHOST", "http://site.saved/");
        open();
        assertEquals("http://saved/", field(R.id.et_APIHost).getText().toString());
        assertEquals("ftp.saved", field(R.id.et_FTPHost).getText().toString());
        assertEquals("2121", field(R.id.et_FTPPort).getText().toString());
        // The package download field is filled from WEBSITEHOST.
        assertEquals("http://site.saved/", field(R.id.et_packDownloadUrl).getText().toString());
    }

    @Test
    public void saveChecksEachAddressThenStoresAllAndRestartsTheIndex() {
        SPStaticUtils.clear();
        open();
        int[] fields = {R.id.et_APIHost, R.id.et_FTPHost, R.id.et_packDownloadUrl, R.id.et_FTPPort};
        String[] messages = {"请输入接口地址", "请输入ftp服务器地址", "请输入安装包下载地址", "请输入ftp服务器端口"};
        // Blanks one field per round while the others keep valid text, so each click tests exactly
        // one check and its own toast.
        for (int i = 0; i < fields.length; i++) {
            String before = field(fields[i]).getText().toString();
            // A single space must count as empty, so the input is expected to be trimmed before it
            // is checked.
            field(fields[i]).setText(" ");
            activity.findViewById(R.id.tv_save).performClick();
            assertEquals(messages[i], Host.toast());
            // After a rejected save APIHOST must still be unset, which getString reports as an
            // empty string.
            assertEquals("", SPStaticUtils.getString("APIHOST"));
            // Restores the field so the next round fails only on its own field.
            field(fields[i]).setText(before);
        }
        field(R.id.et_APIHost).setText("http://api.example/");
        field(R.id.et_FTPHost).setText("ftp.example");
        field(R.id.et_FTPPort).setText("2121");
        field(R.id.et_packDownloadUrl).setText("http://site.example/");
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("http://api.example/", SPStaticUtils.getString("APIHOST"));
        assertEquals("ftp.example", SPStaticUtils.getString("FTPHOST"));
        assertEquals(2121, SPStaticUtils.getInt("FTPPORT"));
        assertEquals("http://site.example/", SPStaticUtils.getString("WEBSITEHOST"));
        // Saving must also update Constant in memory, not only the preferences, since the
        // restarted index screen reads these fields.
        assertEquals("http://api.example/", Constant.APIHOST);
        assertEquals("ftp.example", Constant.FtpHost);
        assertEquals(2121, Constant.FtpPort);
        assertEquals("http://site.example/", Constant.WEBSITEHOST);
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        Host.serve(newer(""));
        byte[] served = servePackage();
        open();
        ProgressBar progress = activity.findViewById(R.id.pb_Progress_Update);
        activity.findViewById(R.id.tv_check_update).performClick();
        // peekNextStartedActivity leaves the intent queued, so assertInstallStarted can still take
        // it afterwards.
        Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(100, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        assertArrayEquals(served, Files.readAllBytes(downloaded().toPath()));
        assertInstallStarted();
        // The update flag must be cleared once the install is started.
        assertFalse(Constant.isUpdate);
    }

    @Test
    public void currentVersionOrUnknownAppCodeIsToldSo() throws Exception {
        Host.serve(Host.board(""));
        open();
        // The empty port field shows that the update check runs even when the settings form would
        // not pass a save.
        field(R.id.et_FTPPort).setText("");
        activity.findViewById(R.id.tv_check_update).performClick();
        Host.waitFor(() -> Host.toast().equals("当前是最新版本"));
        // Renaming the app code in the data leaves the versions map with no entry for this app, so
        // the answer carries no Data.
        Host.setData(Host.board("").replace("ESOPKanBan", "Other"));
        activity.findViewById(R.id.tv_check_update).performClick();
        Host.waitFor(() -> Host.toast().equals("后台没有配置AppCode"));
    }

    @Test
    public void failedDownloadDeletesThePartialFile() throws Exception {
        Host.serve(newer(""));
        // A bare socket on a free port answers a single request, promising 100000 bytes but
        // sending only 7, then closes. The download therefore ends early.
        ServerSocket site = new ServerSocket(0);
        new Thread(() -> {
            try (Socket socket = site.accept(); OutputStream out = socket.getOutputStream()) {
                // Reads the request once so the reply is written only after it arrives. This
                // assumes the request fits in 4096 bytes.
                socket.getInputStream().read(new byte[4096]);
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\npartial".getBytes());
            } catch (Exception ignored) {
            }
        }).start();
        // Set before open() so the download is fetched from the short-answering socket instead of
        // the served package.
        Constant.WEBSITEHOST = "http://127.0.0.1:" + site.getLocalPort() + "/";
        open();
        activity.findViewById(R.id.tv_check_update).performClick();
        Host.waitFor(() -> Host.toast().startsWith("下载失败"));
        // The toast must carry a reason after the fixed prefix, not the prefix alone.
        assertTrue(Host.toast().length() > "下载失败".length());
        // The partly written package must be deleted, not left for a later install.
        assertFalse(downloaded().exists());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_Progress_Update).getVisibility());
        site.close();
    }

    @Test
    public void x5DebugPageOpensAndGoesBack() {
        open();
        activity.findViewById(R.id.tv_open_tbs).performClick();
        Intent debug = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5DebugActivity.class.getName(), debug.getComponent().getClassName());
        // Built from the started intent so the page receives whatever extras the settings screen
        // put in it.
        X5DebugActivity page = Robolectric.buildActivity(X5DebugActivity.class, debug).setup().get();
        assertEquals("http://debugtbs.qq.com", Host.loaded(page.findViewById(R.id.my_webView)));
        page.findViewById(R.id.ll_back1).performClick();
        // The back element must finish the page rather than navigate inside the web view.
        assertTrue(page.isFinishing());
    }

    @Test
    public void indexScreenChecksEveryThirtySecondsAndInstallsWhenConfirmed() throws Exception {
        // A board with one long task, so the index screen stays on its fragment while the update
        // checks run.
        Host.serve(Host.board("{Type:'1',PlayTime:100,ArticlesInfo:a}"));
        byte[] served = servePackage();
        IndexActivity index = Host.launch().get();
        Host.waitFor(() -> index.getSupportFragmentManager().findFragmentById(R.id.fragment_Container) != null);
        // Reads the private handler by name; renaming indexHandler in IndexActivity makes this
        // throw NoSuchFieldException.
        java.lang.reflect.Field field = IndexActivity.class.getDeclaredField("indexHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(index);
        Host.advance(30);
        // After 30 seconds of clock the handler must hold an UpdateWhat message again, meaning the
        // next check is queued.
        Host.waitFor(() -> handler.hasMessages(Constant.UpdateWhat));
        // The latest dialog is still the dismissed start dialog: with an unchanged version no
        // update dialog may appear.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Host.setData(newer("{Type:'1',PlayTime:100,ArticlesInfo:a}"));
        Host.advance(30);
        Host.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本v1.1，是否更新", update.getContentView().getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming replaces the question with a progress dialog, which becomes the latest
        // dialog.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes itself when the download ends; it must reach 100 before that.
        Host.waitFor(() -> !progress.isShowing());
        assertEquals(100, progress.getCurrentProgress());
        assertArrayEquals(served, Files.readAllBytes(downloaded().toPath()));
        assertInstallStarted();
    }
}
