/*
 * Background service paired with TimeRunService so that each restarts the other. When
 * TimeRunService is destroyed it broadcasts ServiceOneKilled, and the receiver here catches that
 * and starts TimeRunService again. When this service is destroyed it broadcasts ServiceTwoKilled,
 * which TimeRunService answers by starting this service. onStartCommand does nothing besides
 * asking to be kept sticky.
 */
package com.example.bluetoothdoorapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class LocalService extends Service {

    private static final String TAG = "服务类";
    private static final int NOTIFICATION_ID = android.os.Process.myPid();
    static String CHANNEL_ONE_ID = "CHANNEL_ONE_ID";//给NotificationChannel指定一个ID
    static String CHANNEL_ONE_NAME = "CHANNEL_ONE_ID";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ServiceTwo onReceive 执行");
            // The explicit component set below is what routes this intent to TimeRunService; the
            // action string alone does not pick the target.
            Intent i = new Intent("com.example.bluetoothdoorapp.service.TimeRunService");
            String eventService = getApplicationContext().getPackageName();
            i.setComponent(new ComponentName(eventService, "com.example.bluetoothdoorapp.service.TimeRunService"));
            startService(i);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the receiver.
        return START_STICKY;
    }

    void registerBroadcast() {// 注册广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.example.bluetoothdoorapp.service.ServiceOneKilled");
        // Registered in onCreate and removed in onDestroy, so the receiver lives exactly as long
        // as the service.
        registerReceiver(mReceiver, mFilter);
    }

    //如果service被杀死,会调用该方法
    @Override
    public void onDestroy() {
        Intent intent = new Intent();
        intent.setAction("com.example.bluetoothdoorapp.service.ServiceTwoKilled");
        // The broadcast goes out before unregistering, so the partner service learns of this
        // shutdown.
        sendBroadcast(intent);
        unregisterReceiver(mReceiver);
        Log.d(TAG, "ServiceTwo onDestroy");
        super.onDestroy();
        stopForeground(true);
    }
}
