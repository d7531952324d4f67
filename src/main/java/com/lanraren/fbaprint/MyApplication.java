package com.lanraren.fbaprint;

import android.app.Application;
import android.util.Log;

import com.lanraren.fbaprint.printer.utils.PrintState;

public class MyApplication extends Application {
    //单例模式获取唯一的MyApplication实例
    public static MyApplication instance;

    /**
     * The running application, which onCreate stores; only a call before that creates an instance.
     */
    public static MyApplication getInstance() {
        if (null == instance) {
            instance = new MyApplication();
        }
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
    //onTerminate()：当终止应用程序对象时调用，不保证一定被调用，当朋友的程序被用户手动终止
//或当系统内存达到临界值时去 杀死该程序中的一个进程时会调用。通常是用于应用程序的内存清理。
    @Override
    public void onTerminate() {
        super.onTerminate();

        // onTerminate and onLowMemory both release the print resources and set
        // SettingActivity.printerConnected to false.
        PrintState.ResourceCleaner.release();
        SettingActivity.printerConnected = false;
    }

    //onLowMemory()：当系统的内存很低时会调用。
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.e("MyApplication","onLowMemory:后台进程被杀了");
        PrintState.ResourceCleaner.release();
        SettingActivity.printerConnected = false;
    }
}
