/*
 * Sends one 8-byte command frame to a BLE peripheral over GATT and reports the outcome as Integer
 * events on the default EventBus. message(type) drives the sequence: sendMessage builds the frame
 * into the message field, and connect opens a fresh GATT link. The callback then discovers
 * services, finds the characteristic whose UUID equals the UUID constant, writes the frame and
 * closes the link once the write completes. A five-second timer closes the link if it never
 * reports connected. Each instance serves one device and one pending frame, with isConnect and
 * bleGatt updated from GATT callbacks.
 */
package com.example.bluetoothdoorapp.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙设备帮助类
 */
public class BluetoothDeviceUtil {

    /**
     * Kept in lowercase because it is compared with UUID.toString(), which yields lowercase hex;
     * BluetoothAdapterUtil also uses it as the advertising service-data key.
     */
    public static String UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    BluetoothDevice bluetoothDevice;
    BluetoothGatt bleGatt;
    Context context;
    /**
     * Set true when the link reports connected and false on disconnect; only the timeout in
     * message() reads it.
     */
    boolean isConnect;
    private String TAG = "蓝牙设备帮助类";
    /**
     * Built by sendMessage and written in onServicesDiscovered, so it must be set before discovery
     * finishes.
     */
    private byte[] message;

    public BluetoothDeviceUtil(BluetoothDevice bluetoothDevice, Context context) {
        isConnect = false;
        this.bluetoothDevice = bluetoothDevice;
        this.context = context;
    }

    public void connect() {
        if (bleGatt != null) {
            close();
        }
        // autoConnect false requests a direct connection attempt; any earlier link is closed
        // first, so each instance holds at most one BluetoothGatt.
        bleGatt = bluetoothDevice.connectGatt(context, false, bleGattCallback);
    }


    public static BluetoothDeviceUtil Instance(BluetoothDevice bluetoothDevice, Context context) {
        // Returns a new object on each call; the caller must keep it in order to close the link
        // later.
        return new BluetoothDeviceUtil(bluetoothDevice, context);
    }

    public void close() {
      if (bleGatt == null) {
        Log.e(TAG, "设备已关闭");
        return;
      }
      // disconnect followed by close releases the client, and clearing the field turns a second
      // close into a logged no-op; onConnectionStateChange also calls this on disconnect.
      bleGatt.disconnect();
      bleGatt.close();
      bleGatt = null;
      Log.e(TAG, "关闭设备");
    }

    public void message(int type) {
        // The frame is built before connect because onServicesDiscovered reads message as soon as
        // discovery ends.
        sendMessage(type);
        connect();
        // The no-argument Handler binds to the calling thread's Looper, so message must run on a
        // thread that has one, such as the main thread, or construction throws.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After five seconds, a link that never reached the connected state is torn down;
                // a link that connected and later dropped has already closed itself.
                if (!isConnect)
                    close();
            }
        }, 5000);
    }

    public boolean Connect() {
        // Reports whether a GATT handle is held, not whether the link is up: true right after
        // connect() and false after close.
        return bleGatt != null;
    }

    public void sendMessage(int type) {
        // Types 1 to 4 differ only in byte 4, type 0 fills bytes 1 to 5 differently, and only
        // types 0 to 4 build a frame.
        switch (type) {
            case 1:
                message = new byte[8];
                message[0] = (byte) 0x55;
                message[1] = 0x01;
                message[2] = 0x01;
                message[3] = 0x01;
                message[4] = 0x01;
                message[5] = 0x00;
                message[6] = 0x00;
                message[7] = 0x00;
                break;
            case 2:
                message = new byte[8];
                message[0] = (byte) 0x55;
                message[1] = 0x01;
                message[2] = 0x01;
                message[3] = 0x01;
                message[4] = 0x02;
                message[5] = 0x00;
                message[6] = 0x00;
                message[7] = 0x00;
                break;
            case 3:
                message = new byte[8];
                message[0] = (byte) 0x55;
                message[1] = 0x01;
                message[2] = 0x01;
                message[3] = 0x01;
                message[4] = 0x03;
                message[5] = 0x00;
                message[6] = 0x00;
                message[7] = 0x00;
                break;
            case 4:
                message = new byte[8];
                message[0] = (byte) 0x55;
                message[1] = 0x01;
                message[2] = 0x01;
                message[3] = 0x01;
                message[4] = 0x04;
                message[5] = 0x00;
                message[6] = 0x00;
                message[7] = 0x00;
                break;
            case 0:
                message = new byte[8];
                message[0] = (byte) 0x55;
                message[1] = 0x00;
                message[2] = 0x00;
                message[3] = 0x01;
                message[4] = 0x01;
                message[5] = (byte) 0x99;
                message[6] = 0x00;
                message[7] = 0x00;
            // Case 0 falls through into default, which only breaks, so the result equals an
            // explicit break.
            default:
                break;
        }

        // 最后一个字节为前7个字节的累加校验和
        for (int i = 0; i <= 6; i++) {
            // Byte addition wraps modulo 256, and byte 7 starts at 0 from the case above: type 1
            // gives 0x55+1+1+1+1 = 0x59, and type 0 gives 0x55+1+1+0x99 = 0xF0.
            message[7] = (byte) (message[7] + message[i]);
        }
        Log.e(TAG, "需要发送的数据:" + bytes_String16(message));
    }

    public String bytes_String16(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // %02x prints a byte's unsigned value as two lowercase digits, so (byte) 0xF0 becomes
            // "f0" and an 8-byte frame becomes a 16-character string.
            sb.append(String.format("%02x", b[i]));
        }
        return sb.toString();
    }


    /**
     * The matched service and characteristic fields belong to this one callback object and keep
     * their values across reconnects of the same instance.
     */
    public BluetoothGattCallback bleGattCallback = new BluetoothGattCallback() {
        BluetoothGattService linkLossService;
        BluetoothGattCharacteristic alertLevel;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            //status：是否有异常错误
            //newStatus:当前设备连接状态
            Log.e(TAG, "连接状态:" + newState);
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                Log.e(TAG, "连接状态:" + "连接成功");
                isConnect = true;
                // Writing waits for onServicesDiscovered; the frame cannot be sent until discovery
                // completes.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                isConnect = false;
                Log.e(TAG, "连接状态:" + "连接失败");
                // Any disconnect, including a failed attempt, releases the handle, so a new
                // attempt needs connect() again.
                close();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            //stats:写入成功还是失败
            //characteristic:操作的对象，可通过characteristic.getValue()获取数据
            byte[] message = characteristic.getValue();
            bytes_String16(message);
            Log.e("onCharacteristicWrite中", "数据发送了哦");
            // Posts 11 for GATT_SUCCESS, 10 for GATT_FAILURE and 12 for GATT_WRITE_NOT_PERMITTED;
            // any other status posts nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e("onCharacteristicWrite中", "写入成功");
                EventBus.getDefault().post(11);
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Log.e("onCharacteristicWrite中", "写入失败");
                EventBus.getDefault().post(10);
            } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                Log.e("onCharacteristicWrite中", "没权限");
                EventBus.getDefault().post(12);
            }
            // The link is closed after every write, successful or not, so each message() call
            // makes one write per connection.
            close();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //数据读取数据  获取状态
            byte[] message = characteristic.getValue();
            Log.e("onCharacteristicRead中", "数据接收:" + bytes_String16(message));
        }

        /**
         * 读取descriptor
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] message = descriptor.getValue();
            Log.e("onCDescripticRead中", "数据接收:" + bytes_String16(message));
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt mBluetoothGatt, int status) {
            List<BluetoothGattService> list = mBluetoothGatt.getServices();
            boolean search = false;
            // The break leaves only the inner loop, so later services are still scanned and the
            // last matching characteristic is kept.
            for (BluetoothGattService bluetoothGattService : list) {
                String str = bluetoothGattService.getUuid().toString();
                Log.e(TAG,str);
                List<BluetoothGattCharacteristic> gattCharacteristics =
                        bluetoothGattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    Log.e(TAG, "匹配UUID" + gattCharacteristic.getUuid());
                    if (UUID.equals(gattCharacteristic.getUuid().toString())) {
                        linkLossService = bluetoothGattService;
                        alertLevel = gattCharacteristic;
                        search = true;
                        Log.e(TAG, "UUID匹配成功" + gattCharacteristic.getUuid().toString());
                        break;
                    }
                }
            }
            //匹配成功执行代码
            if (search) {
                // With a frame, the write's result arrives in onCharacteristicWrite; with no
                // frame, event 14 is posted, and no matching characteristic posts 13.
                enableNotification(true, mBluetoothGatt, alertLevel);
                if (message != null && message.length > 0) {
                    //写数据之前，先把要发送的内容通过setValue给写进去
                    alertLevel.setValue(message);
                    // writeCharacteristic returns false when the request cannot be started, and
                    // then no onCharacteristicWrite follows; only this log shows it.
                    boolean dataSend = mBluetoothGatt.writeCharacteristic(alertLevel);
                    Log.e(TAG, "dataSend" + dataSend);
                } else {
                    EventBus.getDefault().post(14);
                }
            } else {
                //服务未发现;
                EventBus.getDefault().post(13);
            }
        }

    /**
     * 设置是否处理监听
     *
     * @param enabled        ：布尔型，判断是设置为可监听还是不可监听的状态
     * @param gatt           : BluetoothGatt
     * @param characteristic ：BluetoothGattCharacteristic
     */
    private void enableNotification(boolean enabled,
                                    BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      // Only the local notification flag is set here.
      if (gatt == null || characteristic == null) {
        return;
      }
      gatt.setCharacteristicNotification(characteristic, enabled);
    }
  };

}
