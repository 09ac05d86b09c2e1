/*
 * Builds an 8-byte command frame from a 4-byte hex device address and a command type byte. The
 * constructor parses the address and the chainable type() sets the command. init() then lays out a
 * header byte, the address, the type, random filler and a trailing additive checksum in one reused
 * array. tryParse checks an address string before use, and DeviceMessageType holds the command
 * byte values.
 */
package com.example.bluetoothdoorapp.utils;

import android.util.Log;

import java.security.SecureRandom;

/**
 * 消息帮助类
 */
public class DeviceMessageUtil {
    private static byte ASC = (byte) 0x55;
    private static final String TAG = "消息帮助类";
    /**
     * Reused by every init() call, so the next call on the same instance overwrites an array
     * returned earlier.
     */
    byte[] data = new byte[8];
    private byte[] address;
    /**
     * Stays 0 when type() is never called before init().
     */
    private byte type;

    public static class DeviceMessageType {
        public static byte UP = (byte) 0x01;
        public static byte DOWN = (byte) 0x02;
        public static byte LOCK = (byte) 0x03;
        public static byte STOP = (byte) 0x04;
        public static byte VIDEOOPEN = (byte) 0x05;
        public static byte VIDEOCLOSE = (byte) 0x06;
        public static byte ONDOWN = (byte) 0x07;
        public static byte ONBACK = (byte) 0x08;
        public static byte CONTROL = (byte) 0x13;
        public static byte AUTO = (byte) 0x14;
        public static byte MATCH = (byte) 0x15;
        public static byte SHAKE = (byte) 0x16;
        public static byte UpSensitivityUp = (byte) 0x09;
        public static byte UpSensitivityDown = (byte) 0x10;
        public static byte DownSensitivityUp = (byte) 0x11;
        public static byte DownSensitivityDown = (byte) 0x12;
        public static byte GlassDoor = (byte) 0x17;
        public static byte NomalDoor = (byte) 0x18;

        public static byte SensitiveType_A = (byte) 0x19;
        public static byte SensitiveType_B = (byte) 0x20;
        public static byte SensitiveType_C = (byte) 0x21;
        public static byte GlassDoorType_A = (byte) 0x22;
        public static byte GlassDoorType_B = (byte) 0x23;
        public static byte GlassDoorType_C = (byte) 0x24;
        public static byte AlloyDoorType_A = (byte) 0x25;
        public static byte AlloyDoorType_B = (byte) 0x26;
        public static byte AlloyDoorType_C = (byte) 0x27;

    }

    public DeviceMessageUtil(String address) {
        this.address = hexStringToBytes(address);
    }

    public DeviceMessageUtil type(byte type) {
        this.type = type;
        return this;
    }

    /**
     * The address is valid only if it is all hex digits and yields exactly 4 bytes. Non-hex
     * characters do not throw in hexStringToBytes, because charToByte maps them to -1.
     */
    public static boolean tryParse(String address) {
        try {
            byte[] buf = hexStringToBytes(address);
            // Example: "1a2b3c4d" yields 4 bytes and passes, "1a2b3c" yields 3 and fails, and a
            // null address throws in hexStringToBytes, which is caught here and gives false.
            if (buf.length == 4 && address.toUpperCase().matches("[0-9A-F]*")) {
                return true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "地址转换失败");
        }
        return false;
    }

    public byte[] init() {
        int index = 0;

        // With a 4-byte address the layout is index 0 header, 1 to 4 address, 5 type, 6 random and
        // 7 checksum.
        data[index++] = ASC;
        for(int i=0;i<address.length;i++){
            data[index++] = address[i];
        }

        data[index++] = type;
        // Fills each slot up to index data.length - 2 that is left after the address and type;
        // with a 4-byte address that is index 6 only.
        for (; index <= data.length - 2; ) {
            data[index++] = Rand();
        }
        // 最后一个字节为前面所有字节的累加校验和
        data[data.length-1] = 0;
        // Byte 7 is zeroed first because data is reused between calls; then
        // 0x55+0x1a+0x2b+0x3c+0x4d+0x01+0x00 = 292, which wraps to 0x24.
        for(int i =0;i<data.length-1;i++){
            data[data.length-1]+=data[i];
        }
        Log.e(TAG,bytes_String16(data));
        return data;
    }


    public String bytes_String16(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Each byte is padded with spaces, so output reads like " 55  1a ", unlike the
            // unspaced form in BluetoothDeviceUtil.
            sb.append(String.format(" %02x ", b[i]));
        }
        return sb.toString();
    }

    public byte Rand() {
        SecureRandom random = new SecureRandom();
        // nextInt(255) returns 0 to 254, so a filler byte is never 0xFF; a new SecureRandom is
        // created on each call.
        return (byte) random.nextInt(255);
    }


    public static byte[] hexStringToBytes(String hexString) {
        hexString = hexString.toUpperCase();
        // An odd-length string drops its last character, so "1A2B3C4D5" yields 4 bytes.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high nibble comes from the even character and the low one from the odd, so "1A"
            // is 1<<4 | 10 = 0x1A; an invalid second character forces 0xFF, and an invalid first
            // character gives 0xF0 OR the low digit.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 将char转换为byte
     *
     * @param c char
     * @return byte
     */
    private static byte charToByte(char c) {
        // Called only on uppercased input, so lowercase hex digits are found as well.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
