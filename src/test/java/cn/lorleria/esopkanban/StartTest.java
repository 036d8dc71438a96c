package cn.lorleria.esopkanban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import cn.lorleria.esopkanban.view.activity.IndexActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsDeviceCheckDialog() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SPStaticUtils.put("APIHOST", "http://127.0.0.1:" + closedPort + "/");
        Robolectric.buildActivity(IndexActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView machine = dialog.findViewById(R.id.tv_machine);
        assertEquals("设备编号：" + TestApp.ANDROID_ID, machine.getText().toString());
        TextView error = dialog.findViewById(R.id.tv_error);
        Host.waitFor(() -> !error.getText().toString().equals("正在校验设备..."));
        assertFalse(error.getText().toString().isEmpty());
    }
}
