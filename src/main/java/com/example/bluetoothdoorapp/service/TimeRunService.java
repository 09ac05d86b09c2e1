/*
 * Hosts the shake detector and acts as the restart partner of LocalService. On the first start
 * command it builds a ShakeService. On each detected shake it loads the stored devices, picks a
 * checked one and sends it a SHAKE message through a JobAsyncTask, then calls App.onVibrator.
 * After 500 ms it calls StopListen and stops the task, and after 1000 ms it re-arms the detector.
 * Its receiver starts LocalService on ServiceTwoKilled, and onDestroy broadcasts ServiceOneKilled
 * so LocalService can start this one again.
 */
package com.example.bluetoothdoorapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;
import com.example.bluetoothdoorapp.utils.BluetoothAdapterUtil;
import com.example.bluetoothdoorapp.utils.DeviceMessageUtil;
import com.example.bluetoothdoorapp.utils.JobAsyncTask;

import java.util.List;

public class TimeRunService extends Service {
    private static String TAG = "定时器服务";
    /**
     * Used only by Stop(Context); onDestroy does not clear its pending callbacks.
     */
    private Handler mHandler = new Handler();

    SensorManager mSensorManager;
    ShakeService mAccelerometerSensor;

    JobAsyncTask jobAsyncTask;

    public void initshake() {
        // 获得传感器管理器
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            Log.e("传感器监听", "成功");
            mAccelerometerSensor = new ShakeService(TimeRunService.this);
            mAccelerometerSensor.setStartListener(new ShakeService.onStartListener() {
                @Override
                public void onStart(final Context mContext) {
                    //开始摇晃，取选中的设备发送信息
                    List<BluetoothDevice> messageItemlist = App.initDevice(mContext);
                    BluetoothDevice result = null;
                    // If several devices are checked, the last one in list order wins; if none is
                    // checked, nothing is sent and no timers are scheduled.
                    for (int i = 0; i < messageItemlist.size(); i++) {
                        if (messageItemlist.get(i).getChecked() == 1) {
                            result = messageItemlist.get(i);
                        }
                    }
                    if (result != null) {
                        // The chosen device's address is the target of the SHAKE message that
                        // util.init() builds for the task.
                        DeviceMessageUtil util = new DeviceMessageUtil(result.getAddress());
                        util.type(DeviceMessageUtil.DeviceMessageType.SHAKE);
                        jobAsyncTask = new JobAsyncTask(mContext, util.init());
                        jobAsyncTask.execute();
                        App.onVibrator(mContext);
                        // The runnable reads the jobAsyncTask field when it runs, 500 ms after the
                        // shake, and stops whichever task the field then holds.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BluetoothAdapterUtil.Instance(mContext).StopListen();
                                jobAsyncTask.setStop(true);
                            }
                        }, 500);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears isShake 1000 ms after the shake so the next shake can be
                                // detected.
                                mAccelerometerSensor.Stop();
                            }
                        }, 1000);
                    }
                }
            });
            // Registers the accelerometer listener; this only happens once, since onStartCommand
            // builds the detector only while the field is null.
            mAccelerometerSensor.start();
        }
    }


    /**
     * Separate handler for the shake timers; onDestroy removes all its pending runnables.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadcast();
    }


    private void Stop(final Context context) {
        // Schedules StopListen 1500 ms later on mHandler rather than on handler, so onDestroy does
        // not cancel it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapterUtil.Instance(context).StopListen();
            }
        }, 1500);


    }

    private static int time = 0;


    /**
     * Starts LocalService by explicit component whenever LocalService broadcasts ServiceTwoKilled
     * on its way down.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ServiceOne onReceive 执行");
            Intent i = new Intent("com.example.bluetoothdoorapp.service.LocalService");
            String eventService = getApplicationContext().getPackageName();
            i.setComponent(new ComponentName(eventService, "com.example.bluetoothdoorapp.service.LocalService"));
            startService(i);
        }
    };

    void registerBroadcast() {// 注册广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.example.bluetoothdoorapp.service.ServiceTwoKilled");
        registerReceiver(mReceiver, mFilter);
    }

    //如果service被杀死,会调用该方法
    @Override
    public void onDestroy() {
        Intent intent = new Intent();
        intent.setAction("com.example.bluetoothdoorapp.service.ServiceOneKilled");
        // The broadcast is sent before this receiver is unregistered; LocalService listens for
        // ServiceOneKilled and starts this service again.
        sendBroadcast(intent);
        unregisterReceiver(mReceiver);
        if (mSensorManager != null) {
            // Stops sensor callbacks so the ShakeService gets no further events once the service
            // is gone.
            mSensorManager.unregisterListener(mAccelerometerSensor);
        }
        // A null token removes every pending runnable, so the delayed StopListen and re-arm calls
        // do not run after destruction.
        handler.removeCallbacksAndMessages(null);
        Log.d(TAG, "ServiceOne onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One shake listener per service: later start commands keep the one already listening.
        if (mAccelerometerSensor == null) {
            initshake();
        }
        // The superclass returns START_STICKY unless compatibility mode is set.
        return super.onStartCommand(intent, flags, startId);
    }


}
