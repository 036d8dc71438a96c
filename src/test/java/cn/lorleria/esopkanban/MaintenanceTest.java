package cn.lorleria.esopkanban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import cn.lorleria.esopkanban.view.activity.IndexActivity;
import utils.Constant;
import utils.DeleteLogThread;
import utils.DiskUtils;
import utils.EmailUtil;
import utils.LogCat;

/**
 * Log files and their pruning, the nightly restart, the disk check and error mails.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    private static File log(int daysAgo) {
        return new File(Constant.LogFilePath, "util_" + LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("yyyy_MM_dd"))
                + "_cn.lorleria.esopkanban.txt");
    }

    @Test
    public void logLinesReachTodaysFileAndOnlyThirtyDaysOfLogsAreKept() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof DeleteLogThread) {
                thread.join(); // the one the app started: it would wipe the files made below
            }
        }
        LogCat.e("line for today");
        Host.waitFor(() -> String.valueOf(FileIOUtils.readFile2String(log(0))).contains("line for today"));
        for (int daysAgo : new int[]{29, 30, 45}) {
            Files.write(log(daysAgo).toPath(), ("log " + daysAgo).getBytes());
        }
        File other = new File(Constant.LogFilePath, "other.txt");
        Files.write(other.toPath(), "x".getBytes());

        new DeleteLogThread().run();
        assertTrue(FileIOUtils.readFile2String(log(0)).contains("line for today"));
        assertEquals("log 29", FileIOUtils.readFile2String(log(29)));
        assertFalse(log(30).exists());
        assertFalse(log(45).exists());
        assertFalse(other.exists());
    }

    /**
     * Sets the clock that utilcodex's TimeUtils reads (SystemClock under Robolectric) to today at this time.
     */
    private static void clockAt(int hour, int minute) {
        SystemClock.setCurrentTimeMillis(LocalDate.now().atTime(LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    @Test
    @Config(instrumentedPackages = "com.blankj.utilcode.util")
    public void appRestartsOnceANightBetweenTenPastNineAndHalfPastNine() throws Exception {
        Host.serve(Host.board(""));
        clockAt(12, 0);
        IndexActivity activity = Host.launch().get();
        Host.waitFor(() -> !SPStaticUtils.getBoolean("IsReBoot"));
        assertFalse(activity.isFinishing());

        clockAt(21, 15);
        activity.initReBoot();
        Host.waitFor(activity::isFinishing);
        assertTrue(SPStaticUtils.getBoolean("IsReBoot"));
        assertEquals(IndexActivity.class.getName(), restart().getComponent().getClassName());

        activity.initReBoot();
        Thread.sleep(300);
        Host.waitFor(() -> SPStaticUtils.getBoolean("IsReBoot"));
        assertNull(restart());
        Host.stop();
    }

    /**
     * The restart that was scheduled: still waiting in AlarmManager, or gone off already if its time (3 s after
     * the real clock's now) is before the clock set for the test.
     */
    private static Intent restart() {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        if (alarm != null) {
            alarms.getScheduledAlarms().clear();
            return shadowOf(alarm.operation).getSavedIntent();
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void diskIsShortWhenFreeSpaceRoundsUpBelowFifteenPercent() {
        String data = Environment.getDataDirectory().getPath();
        ShadowStatFs.registerStats(data, 1000, 140, 140);
        assertFalse(DiskUtils.checkDiskSize(RuntimeEnvironment.getApplication()));
        ShadowStatFs.registerStats(data, 1000, 141, 141);
        assertTrue(DiskUtils.checkDiskSize(RuntimeEnvironment.getApplication()));
    }

    /**
     * The jar on the test class path that holds this class.
     */
    private static URL jarOf(String className) throws Exception {
        String url = ClassLoader.getSystemResource(className.replace('.', '/') + ".class").toString();
        return new URL(url.substring("jar:".length(), url.indexOf("!/")));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail asks its SSL provider for ciphers that Conscrypt lacks
    public void errorMailReachesTheSmtpServerOverSsl() throws Exception {
        // The server's certificate names smtp.163.com; the app trusts it alone and checks the name
        File keys = new File(Files.createTempDirectory("smtp").toFile(), "smtp.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "smtp", "-keyalg", "RSA",
                "-dname", "CN=smtp.163.com", "-ext", "SAN=dns:smtp.163.com", "-keystore", keys.getPath(), "-storepass", "changeit")
                .inheritIO().start().waitFor();
        System.setProperty("greenmail.tls.keystore.file", keys.getPath());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStore.getInstance(keys, "changeit".toCharArray()));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        System.getProperties().put("mail.smtp.ssl.socketFactory", tls.getSocketFactory());
        // GreenMail runs in a class loader of its own: its jakarta.mail shares com.sun.mail's class names with the
        // app's android-mail; its threads look services up in that loader
        ClassLoader mail = new URLClassLoader(new URL[]{jarOf("com.icegreen.greenmail.util.GreenMail"),
                jarOf("jakarta.mail.Session"), jarOf("jakarta.activation.DataHandler"), jarOf("org.slf4j.Logger")},
                ClassLoader.getPlatformClassLoader());
        Class<?> setup = mail.loadClass("com.icegreen.greenmail.util.ServerSetup");
        Object greenMail = mail.loadClass("com.icegreen.greenmail.util.GreenMail").getConstructor(setup)
                .newInstance(setup.getConstructor(int.class, String.class, String.class).newInstance(465, "127.0.0.1", "smtps"));
        ClassLoader testLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(mail);
        try {
            greenMail.getClass().getMethod("start").invoke(greenMail);
        } finally {
            Thread.currentThread().setContextClassLoader(testLoader);
        }
        try {
            greenMail.getClass().getMethod("setUser", String.class, String.class, String.class)
                    .invoke(greenMail, "notifier@mail.example", "notifier@mail.example", "SMTP_PASSWORD_PLACEHOLDER");
            new EmailUtil().sendMail(Constant.ErrorEMail, "看板异常", "详细信息");
            assertTrue((Boolean) greenMail.getClass().getMethod("waitForIncomingEmail", long.class, int.class).invoke(greenMail, 10000L, 1));
            Object received = ((Object[]) greenMail.getClass().getMethod("getReceivedMessages").invoke(greenMail))[0];
            String raw = (String) mail.loadClass("com.icegreen.greenmail.util.GreenMailUtil")
                    .getMethod("getWholeMessage", mail.loadClass("jakarta.mail.Part")).invoke(null, received);
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
            assertEquals("看板异常", message.getSubject());
            assertEquals(Constant.ErrorEMail, message.getAllRecipients()[0].toString());
            assertEquals("详细信息", ((MimeMultipart) message.getContent()).getBodyPart(0).getContent());
        } finally {
            greenMail.getClass().getMethod("stop").invoke(greenMail);
        }
    }
}
