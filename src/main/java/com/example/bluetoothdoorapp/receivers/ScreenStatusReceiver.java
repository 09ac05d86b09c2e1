/*
 * Mirrors screen on and off broadcasts into the global App.Run flag, which ShakeService checks to
 * skip sensor samples while the screen is dark; other actions leave the flag unchanged.
 */
package com.example.bluetoothdoorapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.bluetoothdoorapp.App;

public class ScreenStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "屏幕帮助类";

    String SCREEN_ON = "android.intent.action.SCREEN_ON";
    String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SCREEN_ON.equals(intent.getAction())) {
            App.Run = true;
            Log.e(TAG, "亮屏");
        } else if (SCREEN_OFF.equals(intent.getAction())) { //暗屏
            App.Run = false;
            Log.e(TAG, "熄屏");
        }
    }
}
