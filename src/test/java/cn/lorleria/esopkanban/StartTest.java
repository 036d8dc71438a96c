/*
 * Robolectric tests that launch IndexActivity through Host.launch and follow its device check
 * dialog. The dialog's error text must report a failed connection, an HTTP error, an unregistered
 * device, a board without tasks or a missing network, and on success the dialog closes and an
 * IndexFragment fills the container. Time is moved with Host.advance and ShadowSystemClock, and
 * Host.setData swaps the answers mid-test so retries meet new data. Constant's static fields
 * (APIHOST, KBID, RequestCount) carry state between the app's steps and are read or set directly.
 */
package cn.lorleria.esopkanban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.blankj.utilcode.util.UtilsTransActivity;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import cn.lorleria.esopkanban.view.activity.IndexActivity;
import cn.lorleria.esopkanban.view.fragment.IndexFragment;
import utils.Constant;

/**
 * Start, device verification and task fetching, against the ESOP API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Stops the API server after every test so the next test starts without it.
        Host.stop();
    }

    private static Dialog dialog() {
        // The latest dialog stays returned after it is dismissed, which lets tests assert it is no
        // longer showing.
        return ShadowDialog.getLatestDialog();
    }

    private static String error() {
        return Host.text(dialog().findViewById(R.id.tv_error));
    }

    @Test
    public void launcherShowsDeviceCheckDialog() throws Exception {
        // Points the API at a port nothing is expected to listen on, so verification fails with a
        // connect error while the dialog is showing.
        SPStaticUtils.put("APIHOST", "http://127.0.0.1:" + Host.freePort() + "/");
        Host.launch();
        assertTrue(dialog().isShowing());
        // The dialog shows the Android ID that TestApp puts in the secure settings.
        assertEquals("设备编号：" + TestApp.ANDROID_ID, Host.text(dialog().findViewById(R.id.tv_machine)));
        Host.waitFor(() -> error().startsWith("Failed to connect"));
    }

    @Test
    public void registeredDeviceGetsItsBoardsTasks() throws Exception {
        // The article text is HTML-escaped, as the board data carries it.
        Host.serve(Host.board("{Type:'1',PlayTime:5,ArticlesInfo:'&lt;b&gt;hi&lt;/b&gt;'}"));
        IndexActivity activity = Host.launch().get();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Container) instanceof IndexFragment);
        // Verification must store the board's KBID before the tasks are fetched.
        assertEquals("KB1", Constant.KBID);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void httpErrorIsShownAsAServerFault() throws Exception {
        Host.serve(Host.board(""));
        // Appending missing/ moves every call outside /learun/adms/ESOP/, so the server's
        // catch-all file handler answers 404. The dialog must report that as a server fault.
        SPStaticUtils.put("APIHOST", Constant.APIHOST + "missing/");
        Host.launch();
        Host.waitFor(() -> error().equals("服务器异常"));
    }

    @Test
    public void unregisteredDeviceIsToldAndVerifiedAgainAfterTenSeconds() throws Exception {
        // The device record is keyed by another id, so KanBanVerify answers Code 400 with this
        // device's id in Info.
        Host.serve(Host.board("").replace(TestApp.ANDROID_ID, "another"));
        IndexActivity activity = Host.launch().get();
        Host.waitFor(() -> error().equals("设备未注册：" + TestApp.ANDROID_ID));
        assertEquals("10秒后重试", Host.text(dialog().findViewById(R.id.btn_try)));
        // The retry button counts down from 10 to 0, one step per second of clock.
        for (int left = 9; left >= 0; left--) {
            // Each tick runs 5 ms late, as on a device.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1005));
            // Runs the main looper's due tasks so the tick scheduled for the new time updates the
            // button.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left + "秒后重试", Host.text(dialog().findViewById(R.id.btn_try)));
        }
        Host.setData(Host.board("{Type:'1',PlayTime:5,ArticlesInfo:x}"));
        // Past the countdown the device is verified again and now finds a task.
        Host.advance(11);
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Container) != null);
    }

    @Test
    public void boardWithoutTasksIsAskedAgainAndRelaunchesAfterAHundredEmptyReplies() throws Exception {
        Host.serve(Host.board(""));
        IndexActivity activity = Host.launch().get();
        Host.waitFor(() -> error().equals("设备暂无任务，正在重新获取..."));
        // The first empty reply sets the counter to 1.
        assertEquals(1, Constant.RequestCount);
        // Jumping to 100 skips the earlier empty replies, so the next empty reply reaches the
        // limit.
        Constant.RequestCount = 100;
        Host.advance(11);
        Host.waitFor(activity::isFinishing);
        // The relaunch resets the counter and leaves an alarm whose PendingIntent starts
        // IndexActivity again.
        assertEquals(0, Constant.RequestCount);
        assertEquals(IndexActivity.class.getName(), shadowOf(shadowOf(activity.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void boardEmptiedAndFilledAgainPlaysInANewFragmentAndTheOldOneStops() throws Exception {
        // Order tasks play for 60 seconds and show each order for ResidenceTime, 5 seconds, before
        // moving to the next.
        String orders = Host.board("{Type:'4',PlayTime:60,ResidenceTime:5,OrderInfo:[{CustomerName:A},{CustomerName:B}]}");
        Host.serve(orders);
        IndexActivity activity = Host.launch().get();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Container) != null);
        View old = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Container).getView();
        Host.setData(Host.board(""));
        // After the 60-second play time the next fetch finds the board empty and shows the dialog
        // again.
        Host.advance(60);
        Host.waitFor(() -> dialog().isShowing() && error().startsWith("设备暂无任务"));
        Host.setData(orders);
        Host.advance(11);
        Host.waitFor(() -> !dialog().isShowing());
        // Filling the board again must put a new fragment in the container.
        assertNotSame(old, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Container).getView());
        String shown = Host.text(old.findViewById(R.id.tv_order_customer));
        Host.advance(5);
        // Five seconds later the old view still shows the same customer, so the old fragment's
        // order rotation has stopped.
        assertEquals(shown, Host.text(old.findViewById(R.id.tv_order_customer)));
    }

    @Test
    public void failedFetchShowsTheReasonAndTheButtonFetchesAgain() throws Exception {
        Host.serve(Host.board(""));
        IndexActivity activity = Host.launch().get();
        Host.waitFor(() -> error().startsWith("设备暂无任务"));
        int port = Host.api.port();
        // With the API stopped, the next timed fetch fails with a connect error.
        Host.api.stop();
        Host.advance(11);
        Host.waitFor(() -> error().startsWith("Failed to connect"));
        Host.setData(Host.board("{Type:'1',PlayTime:5,ArticlesInfo:x}"));
        // Restarted on the same port because the app's API address still names it.
        Host.api = new esop.EsopApiServer(port, Host.dataFile, Host.www);
        // The button fetches again at once, without waiting for the timer.
        dialog().findViewById(R.id.btn_try).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Container) != null);
    }

    @Test
    public void withoutNetworkTheDialogSaysSo() throws Exception {
        Host.serve(Host.board(""));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Host.launch();
        // Checked right after launch with no wait, so the missing network is reported before any
        // request is sent.
        assertEquals("网络未连接!", error());
    }

    @Test
    public void deniedStoragePermissionExitsTheApp() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IndexActivity activity = Host.launch().get();
        // After a second the app asks for the storage permissions through utilcodex, which starts
        // UtilsTransActivity.
        Host.advance(1);
        Intent request = shadowOf(activity).getNextStartedActivity();
        UtilsTransActivity dialog = Robolectric.buildActivity(UtilsTransActivity.class, request).setup().get();
        Host.trapExits();
        // The test expects the denial to end in one exit, which after Host.trapExits surfaces as a
        // SecurityException and is counted in Host.exits.
        assertThrows(SecurityException.class, () -> dialog.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(1, Host.exits);
        assertTrue(activity.isFinishing());
    }
}
