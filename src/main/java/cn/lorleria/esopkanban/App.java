package cn.lorleria.esopkanban;

import android.app.Application;

import org.litepal.LitePal;

import utils.DeleteLogThread;
import utils.LogCat;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        LogCat.init();
        new DeleteLogThread().start();
    }
}
