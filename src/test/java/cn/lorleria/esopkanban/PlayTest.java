package cn.lorleria.esopkanban;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import cn.jzvd.Jzvd;
import cn.lorleria.esopkanban.view.activity.IndexActivity;
import cn.lorleria.esopkanban.view.activity.SettingActivity;
import cn.lorleria.esopkanban.view.custom.view.entity.LocalDownloadData;
import esop.EsopApiServer;
import utils.Constant;

/**
 * IndexFragment playing each kind of task, with files fetched from the FTP server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private IndexActivity activity;

    @After
    public void tearDown() {
        Host.stop();
    }

    private void launch() throws Exception {
        activity = Host.launch().get();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_Container) != null);
    }

    private static void put(String path, String stubsFile) throws Exception {
        File file = new File(Host.ftpDir, path);
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/ftp/" + stubsFile).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static File local(String path) {
        return new File(Constant.LocalFTPRootPath + path);
    }

    private static List<LocalDownloadData> rows(String path) {
        return DataSupport.where("fileName = ?", path).find(LocalDownloadData.class);
    }

    private static String serverTime(String path) throws Exception {
        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", Host.ftpPort);
        client.login(Constant.FtpUser, Constant.FtpPwd);
        client.enterLocalPassiveMode();
        String time = String.valueOf(client.listFiles(path)[0].getTimestamp().getTimeInMillis());
        client.disconnect();
        return time;
    }

    @Test
    public void richTextIsShownUnescapedAboveTheImageBefore() throws Exception {
        Host.serve(Host.board("{Type:'2',PlayTime:5,FilePath:'ESOP/a.jpg'},{Type:'1',PlayTime:5,ArticlesInfo:'&lt;h1&gt;安全&lt;/h1&gt;'}"));
        put("ESOP/a.jpg", "ESOP/assembly.jpg");
        launch();
        ImageView image = (ImageView) view(R.id.iv_show_img);
        Host.waitFor(() -> image.getDrawable() != null);
        Host.advance(5);
        View text = view(R.id.wv_show_rich_text);
        assertEquals("<h1>安全</h1>", Host.loaded(text));
        ViewGroup parent = (ViewGroup) text.getParent();
        assertTrue(parent.indexOfChild(text) > parent.indexOfChild(image));
    }

    @Test
    public void imageIsDownloadedOnceThenTakenFromTheCacheUntilItChangesOnTheServer() throws Exception {
        Host.serve(Host.board("{Type:'2',PlayTime:5,FilePath:'ESOP/a.jpg'},{Type:'2',PlayTime:5,FilePath:'ESOP/b.jpg'}"));
        put("ESOP/a.jpg", "ESOP/assembly.jpg");
        put("ESOP/b.jpg", "ESOP/assembly.jpg");
        launch();
        ImageView image = (ImageView) view(R.id.iv_show_img);
        Host.waitFor(() -> rows("ESOP/a.jpg").size() == 1 && image.getDrawable() != null);
        String firstTime = serverTime("ESOP/a.jpg");
        assertEquals(firstTime, rows("ESOP/a.jpg").get(0).getDownloadTime());
        Files.write(local("ESOP/a.jpg").toPath(), "cached".getBytes());
        Host.advance(5);
        Host.waitFor(() -> rows("ESOP/b.jpg").size() == 1 && image.getDrawable() != null);
        Drawable b = image.getDrawable();
        Host.advance(5);
        Host.waitFor(() -> image.getDrawable() != b);
        assertEquals("cached", new String(Files.readAllBytes(local("ESOP/a.jpg").toPath())));

        File onServer = new File(Host.ftpDir, "ESOP/a.jpg");
        put("ESOP/a.jpg", "ESOPOrder/Default.jpg");
        onServer.setLastModified(onServer.lastModified() - 86_400_000L);
        Host.advance(5);
        Host.advance(5);
        Host.waitFor(() -> rows("ESOP/a.jpg").stream().anyMatch(row -> !row.getDownloadTime().equals(firstTime)));
        assertArrayEquals(Files.readAllBytes(onServer.toPath()), Files.readAllBytes(local("ESOP/a.jpg").toPath()));
        assertEquals(serverTime("ESOP/a.jpg"), rows("ESOP/a.jpg").get(0).getDownloadTime());
    }

    @Test
    public void theNextFileStopsTheDownloadOfTheOneBefore() throws Exception {
        Host.serve(Host.board("{Type:'2',PlayTime:1,FilePath:'ESOP/big.pdf'},{Type:'2',PlayTime:5,FilePath:'ESOP/b.jpg'}"));
        put("ESOP/b.jpg", "ESOP/assembly.jpg");
        Files.write(new File(Host.ftpDir, "ESOP/big.pdf").toPath(), new byte[65536]);
        UserManager users = ((DefaultFtpServer) Host.ftp).getServerContext().getUserManager();
        BaseUser user = new BaseUser(users.getUserByName(Constant.FtpUser));
        user.setAuthorities(List.of(new TransferRatePermission(8192, 0)));
        users.save(user);
        launch();
        Host.waitFor(() -> local("ESOP/big.pdf").length() > 0);
        Host.advance(1);
        Host.waitFor(() -> !local("ESOP/big.pdf").exists());
    }

    @Test
    public void missingFileIsToldAndAPathOutsideTheCacheIsRefused() throws Exception {
        Host.serve(Host.board("{Type:'2',PlayTime:5,FilePath:'ESOP/none.jpg'},{Type:'2',PlayTime:5,FilePath:'../x.jpg'}"));
        put("x.jpg", "ESOP/assembly.jpg");
        launch();
        Host.waitFor(() -> Host.toast().equals("服务器文件不存在。"));
        Host.advance(5);
        Host.waitFor(() -> Host.toast().equals("文件路径无效"));
        assertFalse(local("../x.jpg").exists());
    }

    @Test
    public void pdfAndVideoAreDownloadedAndHandedToTheirViews() throws Exception {
        Host.serve(Host.board("{Type:'2',PlayTime:5,ResidenceTime:3,FilePath:'ESOP/g.pdf'},{Type:'2',PlayTime:5,FilePath:'ESOP/v.mp4'}"));
        put("ESOP/g.pdf", "ESOP/guide.pdf");
        put("ESOP/v.mp4", "ESOP/guide.pdf");
        launch();
        Host.waitFor(() -> rows("ESOP/g.pdf").size() == 1 && view(R.id.pdfView).getVisibility() == View.VISIBLE);
        assertEquals(3000, Constant.PDFSinglePagerTimer);
        Host.advance(5);
        Jzvd video = (Jzvd) view(R.id.video_player);
        Host.waitFor(() -> rows("ESOP/v.mp4").size() == 1 && video.getVisibility() == View.VISIBLE);
        assertEquals(local("ESOP/v.mp4").getPath(), video.jzDataSource.getCurrentUrl().toString());
        assertTrue(video.jzDataSource.looping);
    }

    @Test
    public void orderCardsRotateWithTheirImagesOrTheDefaultOne() throws Exception {
        Host.serve(Host.board("{Type:'4',PlayTime:60,ResidenceTime:5,OrderInfo:["
                + "{CustomerName:华东,CustomerEName:East,Img:'ESOPOrder/A1.jpg',MachineModel:KX,ProjectNum:P1,StartTime:'2026-11-02 08:00:00',"
                + "PlanEndTime:'2026-12-20 17:00:00',ContractDeliveryTime:'2026-12-31 00:00:00',ProjectSchedule:0.756,DelayDays:3},"
                + "{CustomerName:南方,Img:'ESOPOrder/A2.jpg',ProjectSchedule:0.5}]}"));
        put("ESOPOrder/A1.jpg", "ESOPOrder/A1001.jpg");
        put("ESOPOrder/Default.jpg", "ESOPOrder/Default.jpg");
        launch();
        assertEquals("客户：华东 East", Host.text(view(R.id.tv_order_customer)));
        assertEquals("机型：KX", Host.text(view(R.id.tv_order_machine_model)));
        assertEquals("项目号：P1", Host.text(view(R.id.tv_order_project)));
        assertEquals("开始时间：2026年11月2日", Host.text(view(R.id.tv_order_start_time)));
        assertEquals("计划完成时间：2026年12月20日", Host.text(view(R.id.tv_order_plan_complete_time)));
        assertEquals("合同交期：2026年12月31日", Host.text(view(R.id.tv_order_order_time)));
        assertEquals("进度：75%", Host.text(view(R.id.tv_order_progress)));
        assertEquals("延期天数：3", Host.text(view(R.id.tv_order_delay_day)));
        ImageView image = (ImageView) view(R.id.iv_order_img);
        Host.waitFor(() -> rows("ESOPOrder/A1.jpg").size() == 1 && image.getDrawable() != null);

        Host.advance(5);
        assertEquals("客户：南方 ", Host.text(view(R.id.tv_order_customer)));
        assertEquals("进度：50%", Host.text(view(R.id.tv_order_progress)));
        Host.waitFor(() -> local("ESOPOrder/Default.jpg").exists() && rows("ESOPOrder/Default.jpg").size() == 1);
        assertFalse(local("ESOPOrder/A2.jpg").exists());
        Host.advance(5);
        assertEquals("客户：华东 East", Host.text(view(R.id.tv_order_customer)));
    }

    @Test
    public void tasksPlayInTurnAndTheBoardIsFetchedAgainAfterEachRound() throws Exception {
        Host.serve(Host.board("{Type:'1',PlayTime:5,ArticlesInfo:a},{Type:'5',PlayTime:3,FilePath:'http://localhost/one'}"));
        launch();
        View url = view(R.id.wv_show_url);
        assertEquals("a", Host.loaded(view(R.id.wv_show_rich_text)));
        assertEquals(View.GONE, url.getVisibility());
        Host.advance(4);
        assertEquals(View.GONE, url.getVisibility());
        Host.advance(1);
        assertEquals(View.VISIBLE, url.getVisibility());
        assertEquals("http://localhost/one", Host.loaded(url));
        assertEquals(View.GONE, view(R.id.custom_ShowFileView).getVisibility());

        Host.setData(Host.board("{Type:'5',PlayTime:3,FilePath:'http://localhost/two'},{Type:'1',PlayTime:5,ArticlesInfo:b}"));
        Host.advance(3);
        Host.waitFor(() -> "http://localhost/two".equals(Host.loaded(url)));
    }

    @Test
    public void offlineTheBoardReplaysItsTasksUntilAFetchSucceeds() throws Exception {
        Host.serve(Host.board("{Type:'1',PlayTime:3,ArticlesInfo:a},{Type:'1',PlayTime:3,ArticlesInfo:b}"));
        launch();
        View text = view(R.id.wv_show_rich_text);
        View banner = view(R.id.tv_no_network);
        int port = Host.api.port();
        Host.api.stop();
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Host.advance(3);
        Host.advance(3);
        Host.waitFor(() -> banner.getVisibility() == View.VISIBLE && "a".equals(Host.loaded(text)));
        Host.advance(3);
        assertEquals("b", Host.loaded(text));

        Host.setData(Host.board("{Type:'1',PlayTime:3,ArticlesInfo:c},{Type:'1',PlayTime:3,ArticlesInfo:d}"));
        Host.api = new EsopApiServer(port, Host.dataFile, Host.www);
        Host.advance(3);
        Host.waitFor(() -> banner.getVisibility() == View.GONE && "c".equals(Host.loaded(text)));
    }

    @Test
    public void typesOpenSettingsRelaunchAndExit() throws Exception {
        Host.serve(Host.board("{Type:'3',PlayTime:1},{Type:'100',PlayTime:1}"));
        Host.trapExits();
        launch();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Host.advance(1);
        assertEquals(1, Host.exits);
        assertEquals(IndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Host.setData(Host.board("{Type:'200',PlayTime:1}"));
        launch();
        assertEquals(2, Host.exits);
        assertTrue(activity.isFinishing());
    }
}
