package com.example.bluetoothdoorapp.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Reflection helpers for Bluetooth pairing.
 */
public class ClsUtils {
    /**
     * Hands the PIN to the device's setPin(byte[]) and returns what it answers.
     */
    public static boolean setPin(Class<? extends BluetoothDevice> btClass, BluetoothDevice btDevice, String str) throws Exception {
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        return (Boolean) setPinMethod.invoke(btDevice, new Object[]{str.getBytes()});
    }
}
