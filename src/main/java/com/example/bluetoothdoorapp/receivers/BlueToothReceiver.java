/*
 * Turns system Bluetooth broadcasts into EventBus posts of BluRxBean, but only while App.onSearch
 * is set. Found devices, discovery start and discovery end are forwarded as codes. Pairing
 * requests are answered with the fixed PIN and then reported as a connection. makeFilter supplies
 * the IntentFilter naming the six actions the switch handles; whoever registers this receiver must
 * use it for those cases to fire.
 */
package com.example.bluetoothdoorapp.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.base.entry.BlueDeviceMessage;
import com.example.bluetoothdoorapp.base.entry.BluRxBean;
import com.example.bluetoothdoorapp.utils.ClsUtils;

import org.greenrobot.eventbus.EventBus;

public class BlueToothReceiver extends BroadcastReceiver {

    private static String TAG = "蓝牙广播";

    @Override
    public void onReceive(Context context, Intent intent) {
        // App.onSearch acts as a global gate: when it is false every action is dropped before any
        // post, including pairing requests, which are then left to other receivers.
        if (!App.onSearch) {
            Log.e(TAG, "不再接收通知");
            return;
        }
        final String action = intent.getAction();
        // A switch on a String calls hashCode on it, so an intent with a null action would throw a
        // NullPointerException here.
        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The default 0 matches none of the four STATE_ constants, so a missing extra
                // falls through the inner switch without logging.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON: //蓝牙正在打开
                        Log.d(TAG, "蓝牙打开中");
                        break;
                    case BluetoothAdapter.STATE_ON:     //蓝牙打开完成
                        Log.e(TAG, "蓝牙打开完成");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:    //蓝牙正在关闭
                        Log.d(TAG, "蓝牙关闭中");
                        break;
                    case BluetoothAdapter.STATE_OFF:    //蓝牙关闭完成
                        Log.e(TAG, "蓝牙关闭完成");
                        break;
                }
                break;
            case BluetoothDevice.ACTION_FOUND://找到设备
                Log.d(TAG, "查找设备");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Subscribers receive the FindDevice code with the BluetoothDevice from
                // EXTRA_DEVICE; no filtering by name or type happens here, so every discovered
                // device is posted.
                EventBus.getDefault().post(new BluRxBean(BlueDeviceMessage.FindDevice, device));
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED://查找设备结束
                // Discovery end and start posts carry only a code, with no device attached.
                EventBus.getDefault().post(new BluRxBean(BlueDeviceMessage.FindDeviceIsFinished));
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                Log.d("开始扫描", "开始扫描");
                EventBus.getDefault().post(new BluRxBean(BlueDeviceMessage.FindStart));
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                BluetoothDevice de = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                de.getBondState();
                break;
            case BluetoothDevice.ACTION_PAIRING_REQUEST:
                Log.e(TAG, "匹配设备回调");
                try {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.i("order...", "isOrderedBroadcast:" + isOrderedBroadcast() + ",isInitialStickyBroadcast:" + isInitialStickyBroadcast());
                    // Aborting this ordered broadcast keeps receivers of lower priority from
                    // seeing the pairing request once this one answers it.
                    abortBroadcast();
                    //调用setPin方法进行配对
                    boolean ret = ClsUtils.setPin(btDevice.getClass(), btDevice, BlueDeviceMessage.PIN);//手机和蓝牙采集器配对
                    Log.e(TAG, "匹配设备回调，匹配是否成功:" + ret);
                    // DeviceConnectionSuccess is posted whether setPin returned true or false;
                    // only an exception, for example a null device, skips the post.
                    EventBus.getDefault().post(new BluRxBean(BlueDeviceMessage.DeviceConnectionSuccess, btDevice));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }


    public IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        return filter;
    }

}
