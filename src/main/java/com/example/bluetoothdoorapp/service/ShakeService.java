/*
 * Detects shakes from the accelerometer and reports each one to a listener. onSensorChanged
 * samples at most every 130 ms and turns the change in x, y and z into a speed figure. It needs
 * three samples in a row above the threshold before it starts a thread that plays a sound, sets
 * isShake and posts START_SHAKE. The handler then calls onStartListener. isShake blocks further
 * detections until Stop posts END_SHAKE. Threshold, on/off switch and sample count are static, so
 * a setting from setShakeThreshold or the stored shake type applies to every instance.
 */
package com.example.bluetoothdoorapp.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.base.entry.AppBean;
import com.example.bluetoothdoorapp.utils.MediaUtil;

public class ShakeService implements SensorEventListener {

    private SensorManager mSensorManager;
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private long mLastUpdateTime;
    private boolean isShake = false;
    private Animation translateAnimation, rotateAnimation, alphaAnimation;
    private final static int DURATION = 1000;
    private final static int DURATION_STAR = 800;
    /**
     * Static and shared by all instances; shake type 1, 2 and 3 set it to 1200, 2000 and 2800, and
     * type 0 disables detection instead.
     */
    private static int shakeThreshold = 1200;
    private static final int UPDATE_INTERVAL = 130;

    private static final int START_SHAKE = 1;//开始摇动
    private static final int END_SHAKE = 2;//结束摇动
    private Context mContext;
    /**
     * Count of consecutive over-threshold samples; static, so it is shared across instances.
     */
    private static int time = 0;

    private final MyHandler mHandler;

    /**
     * Cleared by shake type 0; only setShakeThreshold turns it back on, because the constructor
     * never sets it to true.
     */
    private static boolean canrun = true;

    public ShakeService(Context mContext) {
        this.mContext = mContext;
        mHandler = new MyHandler();
        try {
            AppBean appBean = App.getAppBean(mContext);
            // Values of getShakeType outside 0 to 3 leave the previous static settings untouched,
            // and any exception, such as a null bean, is logged and likewise keeps them.
            if (appBean.getShakeType() == 0) {
                canrun = false;
            } else if (appBean.getShakeType() == 1) {
                shakeThreshold = 1200;
            } else if (appBean.getShakeType() == 2) {
                //中等力度晃动
                shakeThreshold = 2000;
            } else if (appBean.getShakeType() == 3) {
                //较大力度晃动
                shakeThreshold = 2800;
            }
        } catch (Exception ex) {
            Log.e("设置定时器", "发生错误");
        }
    }

    /**
     * Uses the same mapping as the constructor but also re-enables detection for 1 to 3; any other
     * value changes nothing.
     */
    public static void setShakeThreshold(int s) {
        if (s == 0) {
            canrun = false;
        } else if (s == 1) {
            canrun = true;
            shakeThreshold = 1200;
        } else if (s == 2) {
            //中等力度晃动
            canrun = true;
            shakeThreshold = 2000;
        } else if (s == 3) {
            //较大力度晃动
            canrun = true;
            shakeThreshold = 2800;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_SHAKE:
                    if (null != startListener) {
                        startListener.onStart(mContext);
                    }
                    break;

                case END_SHAKE:
                    isShake = false;
                    time = 0;
                    break;
            }

        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!canrun) {
            return;
        }

        // 熄屏时不检测
        if (!App.Run) {
            return;
        }
        long currentUpdateTime = System.currentTimeMillis();
        // mLastUpdateTime starts at 0, so the first event passes the 130 ms gate; its huge
        // interval makes that first speed close to 0.
        long timeInterval = (currentUpdateTime - mLastUpdateTime);
        // 两次检测的时间间隔
        if (timeInterval < UPDATE_INTERVAL)
            return;
        // 现在的时间变成last时间
        mLastUpdateTime = currentUpdateTime;
        // 获得x,y,z坐标
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // 获得x,y,z的变化值
        float mx = x - mLastX;
        float my = y - mLastY;
        float mz = z - mLastZ;
        // 将现在的坐标变成last坐标
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        // Speed is the length of the change vector divided by the interval in ms, times 10000; at
        // the minimum 130 ms, a change of (3, 4, 0) gives 5 / 130 * 10000 ≈ 385, and passing 1200
        // needs a change longer than 15.6.
        float speed = (float) (Math.sqrt(mx * mx + my * my + mz * mz) / timeInterval * 10000);
        // 达到速度阀值，发出提示
        if (speed > shakeThreshold && !isShake) {
            // Counting only happens while isShake is false; any sample at or below the threshold
            // resets the run to 0.
            time++;
        } else {
            time = 0;
        }

        // Fires on the third consecutive qualifying sample, at least about 260 ms after the first
        // given the 130 ms gap between samples.
        if (time > 2) {
            time = 0;
            // isValid is only evaluated when isShake is set, and when it returns true it also
            // records the current time.
            if (isShake && isValid()) {
                return;
            }

            // Sound and message posting run off the sensor callback; isShake is checked again
            // inside because another thread may have set it since the count finished.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    if (!canrun) {
                        return;
                    }
                    if (isShake) return;
                    // Holds off further detections until Stop, directly or through END_SHAKE,
                    // clears the flag.
                    isShake = true;
                    MediaUtil.Play(mContext, R.raw.shake_sound);
                    try {
                        mHandler.obtainMessage(START_SHAKE)
                                .sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    /**
     * Resets the fields at once on the caller's thread and again through END_SHAKE, so the handler
     * clears them after any message already queued.
     */
    public void Stop() {
        time = 0;
        isShake = false;
        mHandler.obtainMessage(END_SHAKE)
                .sendToTarget();
    }


    /**
     * 传感器注册
     */
    public void start() {
        // 获得传感器的类型，这里获得的类型是加速度传感器
        // 此方法用来注册，只有注册过才会生效，参数：SensorEventListener的实例，Sensor的实例，更新速率
        mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);// 传感器管理器
        // With no sensor manager or no accelerometer nothing is registered, and onSensorChanged
        // never runs.
        if (mSensorManager != null) {// 注册监听器
            Sensor sensor = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // SENSOR_DELAY_GAME delivers events far more often than every 130 ms, so the
                // interval check in onSensorChanged drops most of them.
                mSensorManager.registerListener(this, sensor,
                        SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }


    /**
     * Returns true at most once per 1000 ms: a true result stores the current time in sLastTime,
     * while a false result leaves it unchanged.
     */
    public static boolean isValid() {
        long time = System.currentTimeMillis();
        if (time - sLastTime < intervalAtMillis) {
            return false;
        }
        sLastTime = time;
        return true;
    }


    private static long sLastTime;

    private static final long intervalAtMillis = 1000;

    public interface onStartListener {
        void onStart(Context mContext);
    }

    /**
     * Stays null until setStartListener is called; until then START_SHAKE messages are handled
     * without effect.
     */
    public onStartListener startListener;

    public void setStartListener(onStartListener startListener) {
        this.startListener = startListener;
    }

}
