/*
 * Integer event codes carried in BluRxBean posts, such as those from the Bluetooth broadcast
 * receiver. Discovery and pairing events use 0x0000 to 0x0003 and send outcomes use 0x000a to
 * 0x000e. It also holds the fixed PIN used to answer pairing requests.
 */
package com.example.bluetoothdoorapp.base.entry;

public class BlueDeviceMessage {
    //查找设备回调
    public final static int FindDevice = 0x0000;
    //查找完成
    public final static int FindDeviceIsFinished = 0x0001;
    //查找的开始回调
    public final static int FindStart = 0x0002;
    //设备链接成功回调,下面可以选择配对和直接连接
    public final static int DeviceConnectionSuccess = 0x0003;
    //消息发送失败
    public final static int MessageSendFail = 0x000a;
    //消息发送成功
    public final static int MessageSendSuccess = 0x000b;
    //无权限
    public final static int MessageSendNoAuth = 0x000c;
    //找不到UUID或者找不到通道
    public final static int MessageUUIDNotFound = 0x000d;
    //空回调
    public final static int MessageNone = 0x000e;
    /**
     * 蓝牙默认的连接密码
     */
    public static final String PIN = "000000";
}
