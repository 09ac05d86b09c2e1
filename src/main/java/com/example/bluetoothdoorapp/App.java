/*
 * Keeps the saved Bluetooth door devices and a settings object in shared preferences as JSON,
 * under the keys "devices" and "appInfo". Each device change (update, add, remove) reloads the
 * whole list through initDevice, edits it in memory and writes it all back through saveDevice, so
 * no device list is held between calls. Settings are cached in a static field after the first load
 * until cleanAppBean clears it. At start-up Umeng is pre-initialised, and fully initialised only
 * when the stored consent flag equals "1".
 */
package com.example.bluetoothdoorapp;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.example.bluetoothdoorapp.base.entry.AppBean;
import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;
import com.example.bluetoothdoorapp.utils.JsonUtils;
import com.example.bluetoothdoorapp.utils.SharedPreferenceUtil;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {


    /**
     * Process-wide flags; Run is set to true by MainActivity each time it resumes.
     */
    public static boolean onSearch = false;
    public static boolean Run = false;

    /**
     * Returns the stored device list, or a new empty list when nothing is stored, the value is
     * empty, or reading or parsing throws.
     */
    public static List<BluetoothDevice> initDevice(Context context) {
        try {
            String devicels = SharedPreferenceUtil.getInstance(context)
                    .getString("devices");
            if (devicels != null && !"".equals(devicels)) {
                return JsonUtils.parseJsonToList(devicels, BluetoothDevice.class);
            }
        } catch (Exception e) {
            Log.e("设备初始化", e.toString());
        }
        return new ArrayList<>();
    }

    /**
     * Overwrites the editable fields of every stored entry whose address matches deviceinfo's,
     * keeping the stored address; the list is written back even when nothing matched. deviceinfo
     * must have a non-null address.
     */
    public static void update(BluetoothDevice deviceinfo, Context context) {
        List<BluetoothDevice> ls = initDevice(context);
        for (int i = 0; i < ls.size(); i++) {
            if (deviceinfo.getAddress().equals(ls.get(i).getAddress())) {
                ls.get(i).setName(deviceinfo.getName());
                ls.get(i).setDownSensitivity(deviceinfo.getDownSensitivity());
                ls.get(i).setPin(deviceinfo.getPin());
                ls.get(i).setDeviceType(deviceinfo.getDeviceType());
                ls.get(i).setAutoOpen(deviceinfo.getAutoOpen());
                ls.get(i).setHinder(deviceinfo.getHinder());
                ls.get(i).setUpSensitivity(deviceinfo.getUpSensitivity());
                ls.get(i).setUseVideo(deviceinfo.getUseVideo());
                ls.get(i).setChecked(deviceinfo.getChecked());
                ls.get(i).setAlloyType(deviceinfo.getAlloyType());
                ls.get(i).setGlassType(deviceinfo.getGlassType());
            }
        }
        saveDevice(ls, context);
    }

    /**
     * Appends only when no stored entry has the same address, so adding a device twice leaves one
     * entry and skips the write.
     */
    public static void add(BluetoothDevice device, Context context) {
        List<BluetoothDevice> ls = initDevice(context);
        boolean canadd = true;
        for (int i = 0; i < ls.size(); i++) {
            if (device.getAddress().equals(ls.get(i).getAddress())) {
                canadd = false;
            }
        }
        if (canadd) {
            ls.add(device);
            saveDevice(ls, context);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Pre-initialisation runs on every launch; full init waits for the "1" that MainActivity's
        // consent dialog stores.
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(getApplicationContext(),"YOUR_UMENG_APPKEY","Umeng");
        String umeng=SharedPreferenceUtil.getInstance(this).getString("umeng");
        if(umeng!=null&&umeng.equals("1")){
            UMConfigure.init(this, "YOUR_UMENG_APPKEY"
                    , "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        }
    }

    /**
     * Removes only the first entry with the given address and writes back only when one was found;
     * an unknown address changes nothing.
     */
    public static void remove(String address, Context context) {
        List<BluetoothDevice> ls = initDevice(context);
        for (int i = 0; i < ls.size(); i++) {
            if (ls.get(i).getAddress().equals(address)) {
                ls.remove(i);
                saveDevice(ls, context);
                break;
            }
        }

    }

    /**
     * Write failures are logged and swallowed, so callers cannot tell whether the save succeeded.
     */
    private static void saveDevice(List<BluetoothDevice> ls, Context context) {
        try {
            SharedPreferenceUtil.getInstance(context).putString("devices", JsonUtils.toJson(ls));
        } catch (Exception e) {
            Log.e("保存设备", e.toString());
        }
    }

    public static void onVibrator(Context context) {
        // Pattern in milliseconds: wait 100, vibrate 200; repeat index -1 plays it once.
        long[] pattern = {100, 200};
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
    }

    private static AppBean _appBean;

    /**
     * Loads the settings once; later calls return the same object until cleanAppBean resets the
     * cache and forces a reload from preferences.
     */
    public static AppBean getAppBean(Context context) {
        if (_appBean == null) {
            _appBean = AppBean(context);
        }
        return _appBean;
    }

    public static void cleanAppBean() {
        _appBean = null;
    }

    /**
     * With nothing stored it builds defaults with autoOpen and shakeType 0 and persists them at
     * once, so the next load parses them. If reading or parsing throws, the exception is logged
     * and null is returned.
     */
    public static AppBean AppBean(Context context) {
        AppBean appBean = null;
        try {
            String str = SharedPreferenceUtil.getInstance(context)
                    .getString("appInfo");
            if (str != null && !"".equals(str)) {
                return JsonUtils.parseJsonToModel(str, AppBean.class);
            } else {
                appBean = new AppBean();
                appBean.setAutoOpen(0);
                appBean.setShakeType(0);
                SaveAppBean(context, appBean);
            }
        } catch (Exception e) {
            Log.e("设备初始化", e.toString());
        }
        return appBean;
    }

    public static void SaveAppBean(Context context, AppBean appBean) {
        try {
            SharedPreferenceUtil.getInstance(context).putString("appInfo", JsonUtils.toJson(appBean));
        } catch (Exception e) {
            Log.e("保存设备", e.toString());
        }

    }
}
