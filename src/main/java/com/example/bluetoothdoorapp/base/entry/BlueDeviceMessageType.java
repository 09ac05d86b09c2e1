/*
 * Plain int constants 0 to 4, one for each lock command named in the comments below, with no other
 * state or behaviour.
 */
package com.example.bluetoothdoorapp.base.entry;

public class BlueDeviceMessageType {
    /**
     * 开门密码
     */
    public final static int SendPwd = 0;
    /**
     * 解锁
     */
    public final static int SendOn = 1;
    /**
     * 落锁
     */
    public final static int SendDown = 2;
    /**
     * 锁定
     */
    public final static int SendLock = 3;
    /**
     * 停止
     */
    public final static int SendStop = 4;
}
