/*
 * Wraps the default Bluetooth adapter in a process-wide singleton. It can switch the radio on or
 * off, run classic discovery, look up or unbond paired devices, and broadcast a byte payload as
 * BLE advertising service data. StartListen builds settings and data through createAdvSettings and
 * createAdvertiseData, then starts advertising with the single mAdvertiseCallback, which
 * StopListen must pass again to stop that broadcast. The callback runs the registered CallBack
 * after both success and failure, so callers learn only that the attempt finished. RunListener is
 * a thin facade over the same singleton.
 */
package com.example.bluetoothdoorapp.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * 蓝牙设备监听帮助类
 * 功能：可以建立监听，发送指定的广播报文。
 */
public class BluetoothAdapterUtil {
    private static String TAG = "蓝牙帮助类";
    /**
     * Holds the only instance; the Context given on first creation is kept, and Context arguments
     * to later Instance calls are ignored.
     */
    private static BluetoothAdapterUtil bluetoothAdapterUtil;
    /**
     * One slot shared by every user of the singleton, so each setCallBack or RunListener.setCall
     * replaces the previous listener.
     */
    CallBack callBack;
    /**
     * Fetched again on each StartListen and reused by StopListen; it stays null until advertising
     * has been started once.
     */
    BluetoothLeAdvertiser mBluetoothLeAdvertiser = null;
    private BluetoothManager bluetoothmanger;
    private BluetoothAdapter bluetoothadapter;
    private Context context;

    private BluetoothAdapterUtil(Context context) {
        this.context = context;
        bluetoothmanger = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth; only a log records it, and the
        // methods below expect a non-null adapter.
        bluetoothadapter = bluetoothmanger.getAdapter();
        if (bluetoothadapter == null) {
            Log.e(TAG, "设备不支持蓝牙");
        }
    }

    public static BluetoothAdapterUtil Instance(Context context) {
        if (bluetoothAdapterUtil == null)
            bluetoothAdapterUtil = new BluetoothAdapterUtil(context);
        return bluetoothAdapterUtil;
    }

    public boolean blueisenable() {
        if (bluetoothadapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    public void Start() {
        //开启搜索
        bluetoothadapter.startDiscovery();
    }

    public void Stop() {
        //停止搜索
        bluetoothadapter.cancelDiscovery();
    }

    public void removePairDevice(String address) {
        BluetoothDevice d = null;
        // Uses the default adapter rather than the cached field; a bonded device with the address
        // is preferred, otherwise getRemoteDevice builds a device object for the address.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
          Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
          for (BluetoothDevice device : bondedDevices) {
            //删除指定设备
            if (device.getAddress().equals(address)) {
              d = device;
            }
          }
      }
      if (d == null) {
        d = mBluetoothAdapter.getRemoteDevice(address);
      }
      // The bond is removed through reflection, and a failure is only logged.
      unpairDevice(d);
    }

    public interface CallBack {
        void run();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void StartListen(byte[] data) {
        // Advertising needs the radio on; when it is off the call returns silently and no CallBack
        // runs.
        if (!blueisenable()) {
            return;
        }
        mBluetoothLeAdvertiser = bluetoothadapter.getBluetoothLeAdvertiser();
        int time = 0;
        String appVersion = AppUtil.getSystemVersion();
        // Trace: release "9" or "8.1.0" contains an 8 or 9 and keeps 0, which AdvertiseSettings
        // treats as no time limit; "7.1.2" or "10" contains neither and gives 2000 ms; a
        // manufacturer match forces 2000 ms whatever the release.
        if ((appVersion.indexOf("8") == -1 && appVersion.indexOf("9") == -1) || AppUtil.isMIUI()) {
            time = 2000;
        }
        // Non-connectable advertising; stopAdvertising recognises the broadcast by this same
        // mAdvertiseCallback object.
        mBluetoothLeAdvertiser.startAdvertising(createAdvSettings(false, time), createAdvertiseData(data),
                mAdvertiseCallback);
    }


    public void StopListen() {
        if (!blueisenable()) {
            return;
        }
        // Covers a stop request made before any StartListen, when no advertiser has been fetched
        // yet.
        if (mBluetoothLeAdvertiser != null) {
            Log.e(TAG, "停止广播");
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }
    }

    //创建此次广播实例
    public AdvertiseSettings createAdvSettings(boolean connectAble, int timeoutMillis) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        // Low-latency mode and high transmit power give the most frequent and strongest broadcast
        // the API offers.
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setConnectable(connectAble);
        // AdvertiseSettings.Builder rejects a negative value or one above 180000 ms with
        // IllegalArgumentException, and 0 means no timeout.
        builder.setTimeout(timeoutMillis);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseSettings mAdvertiseSettings = builder.build();
        if (mAdvertiseSettings == null) {
            Log.e(TAG, "mAdvertiseSettings == null");
        }

        return mAdvertiseSettings;
    }

    //创建此次广播数据
    public AdvertiseData createAdvertiseData(byte[] buf) {
        AdvertiseData.Builder mDataBuilder = new AdvertiseData.Builder();
        // Leaving out the device name saves room in the legacy advertising packet, whose 31-byte
        // limit onStartFailure reports as ADVERTISE_FAILED_DATA_TOO_LARGE.
        mDataBuilder.setIncludeDeviceName(false);
        mDataBuilder.setIncludeTxPowerLevel(true);
        // The payload is keyed by the same UUID string that BluetoothDeviceUtil matches against
        // GATT characteristics, and buf is passed in as given.
        mDataBuilder.addServiceData(ParcelUuid.fromString(BluetoothDeviceUtil.UUID), buf);
        AdvertiseData mAdvertiseData = mDataBuilder.build();
        if (mAdvertiseData == null) {
            Log.e(TAG, "mAdvertiseSettings == null");
        }
        return mAdvertiseData;
    }

    /**
     * Created with the instance, so it exists before either StartListen or StopListen uses it.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            if (settingsInEffect != null) {
                Log.d(TAG, "onStartSuccess TxPowerLv="
                        + settingsInEffect.getTxPowerLevel()
                        + " mode=" + settingsInEffect.getMode()
                        + " timeout=" + settingsInEffect.getTimeout());
            } else {
                Log.e(TAG, "onStartSuccess, settingInEffect is null");
            }
            Log.e(TAG, "onStartSuccess settingsInEffect" + settingsInEffect);
            // Runs after a successful start; a null callBack means no listener is registered.
            if (callBack != null) {
                callBack.run();
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            Log.e(TAG, "onStartFailure errorCode" + errorCode);
            // Known codes get a readable log line; any other code appears only in the numeric log
            // above.
            if (errorCode == ADVERTISE_FAILED_DATA_TOO_LARGE) {
                Log.e(TAG, "Failed to start advertising as the advertise data to be broadcasted is larger than 31 bytes.");
            } else if (errorCode == ADVERTISE_FAILED_TOO_MANY_ADVERTISERS) {
                Log.e(TAG, "Failed to start advertising because no advertising instance is available.");
            } else if (errorCode == ADVERTISE_FAILED_ALREADY_STARTED) {
                Log.e(TAG, "Failed to start advertising as the advertising is already started");
            } else if (errorCode == ADVERTISE_FAILED_INTERNAL_ERROR) {
                Log.e(TAG, "Operation failed due to an internal error");
            } else if (errorCode == ADVERTISE_FAILED_FEATURE_UNSUPPORTED) {
                Log.e(TAG, "This feature is not supported on this platform");
            }
            // Also runs on failure, so the CallBack alone cannot tell success from failure.
            if (callBack != null) {
                callBack.run();
            }
        }
    };

    private void unpairDevice(BluetoothDevice device) {
        try {
          // removeBond is not in the public BluetoothDevice API, so it is found by name; any
          // exception, including a missing method, is caught and logged under "ble" and the bond
          // stays.
          Method m = device.getClass()
              .getMethod("removeBond", (Class[]) null);
          m.setAccessible(true);
          m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("ble", e.toString());
        }
    }

    public BluetoothDevice queryDevice(String address) {
      BluetoothDevice d = null;
      // Same lookup as removePairDevice; getRemoteDevice throws IllegalArgumentException unless
      // the address is in colon-separated uppercase hex form.
      BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      if (mBluetoothAdapter != null) {
        Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
          //查找指定设备
          if (address.equals(device.getAddress())) {
            d = device;
          }
        }
      }
      if (d == null) {
        d = mBluetoothAdapter.getRemoteDevice(address);
      }
      return d;
    }

    /**
     * 关闭蓝牙
     */
    public void disable() {
      bluetoothadapter.disable();
    }

    /**
     * 打开蓝牙
     */
    public void enable() {
      // enable() is asynchronous, so the adapter may still be off when this returns.
      if (!bluetoothadapter.isEnabled()) {
        bluetoothadapter.enable();
      }
    }

    /**
     * Every RunListener shares the one BluetoothAdapterUtil, so Close on any of them stops a
     * broadcast started by another, and setCall replaces the callback for all of them.
     */
    public static class RunListener {
        BluetoothAdapterUtil bluetoothAdapterUtil;
        BluetoothLeAdvertiser mBluetoothLeAdvertiser;

        public RunListener(Context context) {
            bluetoothAdapterUtil = BluetoothAdapterUtil.Instance(context);
        }

        public void Start(byte[] data) {
            bluetoothAdapterUtil.StartListen(data);
        }

        //关闭监听
        public void Close() {
            bluetoothAdapterUtil.StopListen();
        }

        public void setCall(CallBack call) {
            bluetoothAdapterUtil.setCallBack(call);
        }
    }
}
