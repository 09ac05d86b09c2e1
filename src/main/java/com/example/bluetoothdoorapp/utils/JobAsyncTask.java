package com.example.bluetoothdoorapp.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Keeps one frame on air until setStop(true). The platform may end an advertisement after its
 * timeout (2000 ms on some releases, see BluetoothAdapterUtil.StartListen), so the frame is put on
 * air again every RESTART_MILLIS while the task runs.
 */
public class JobAsyncTask extends AsyncTask<Void, Void, Void> {
    private static final long RESTART_MILLIS = 1500;
    private static final long POLL_MILLIS = 50;
    private final BluetoothAdapterUtil.RunListener runListener;
    private final byte[] data;
    private volatile boolean stop;

    public JobAsyncTask(Context context, byte[] data) {
        this.runListener = new BluetoothAdapterUtil.RunListener(context);
        this.data = data;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            while (!stop) {
                runListener.Start(data);
                for (long waited = 0; waited < RESTART_MILLIS && !stop; waited += POLL_MILLIS) {
                    Thread.sleep(POLL_MILLIS);
                }
                runListener.Close();
            }
        } catch (InterruptedException e) {
            runListener.Close();
        }
        return null;
    }
}
