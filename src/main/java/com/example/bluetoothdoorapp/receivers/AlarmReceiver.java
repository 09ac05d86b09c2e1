/*
 * On any broadcast it receives, starts TimeRunService; a repeat start only delivers another start
 * command, and TimeRunService keeps its existing shake listener then.
 */
package com.example.bluetoothdoorapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.bluetoothdoorapp.service.TimeRunService;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, TimeRunService.class);
        context.startService(i);
    }
}
