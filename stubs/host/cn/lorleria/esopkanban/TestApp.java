/*
 * Stand-in for the device's part under Robolectric, used by the tests and the start command alike (Robolectric
 * takes Test + the application's name in its package): external storage mounted, the storage permission granted
 * as by a user who allowed it, the device's Android ID, and utilcodex set up as its provider does.
 */
package cn.lorleria.esopkanban;

import android.Manifest;
import android.os.Environment;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

public class TestApp extends App {

    public static final String ANDROID_ID = "5f3c8a1e9b2d4c70";

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // on a device utilcodex's UtilsFileProvider, declared in the manifest, does this at start
        Utils.init(this);
        super.onCreate();
    }
}
