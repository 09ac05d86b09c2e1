/*
 * Static helpers: an eight-character random identifier, the platform release string cached when
 * the class loads, and a case-insensitive manufacturer check that BluetoothAdapterUtil uses to
 * choose an advertising timeout.
 */
package com.example.bluetoothdoorapp.utils;

import android.os.Build;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 应用帮助类
 */
public class AppUtil {
    private static String appVersion;

    static {
        appVersion = Build.VERSION.RELEASE;
    }

    /**
     * 生成唯一识别码
     */
    public static String getGUID() {
        //产生8位随机数
        StringBuilder uid = new StringBuilder();
        // Each of the eight positions picks a digit or a letter with equal odds, and letters come
        // only from 'a' to 'f', so a result looks like "3c0fa19e".
        Random rd = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            //产生随机数字和字母
            switch (rd.nextInt(2)) {
                case 0:
                    uid.append(rd.nextInt(10));
                    break;
                case 1:
                    uid.append((char) (rd.nextInt(6) + 'a')); //小写字母
                    break;
                default:
                    uid.append(rd.nextInt(10));
                    break;
            }
        }
        return uid.toString();
    }

    /**
     * 获取当前系统版本
     */
    public static String getSystemVersion() {
        if (appVersion == null) {
            appVersion = Build.VERSION.RELEASE;
        }
        return appVersion;
    }

    /**
     * 判断是不是小米手机
     */
    public static boolean isMIUI() {
        // equalsIgnoreCase matches any capitalisation of the fixed name and returns false when the
        // manufacturer string is null.
        String manufacturer = Build.MANUFACTURER;
        //这个字符串可以自己定义,例如判断华为就填写huawei,判断Meizu就填写meizu
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }
}
