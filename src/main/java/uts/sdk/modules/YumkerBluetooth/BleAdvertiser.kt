/*
 * Runs one BLE advertisement at a time for the whole process. A single shared instance builds
 * non-connectable, low-latency, high-power settings and a payload that carries the caller's bytes
 * as service data under SERVICE_UUID, then starts or stops the platform advertiser. Results come
 * back through two caller-set listeners: AdvertiseCallback for starts and StopCallback for stops.
 * The listeners and the timeout are read when startAdvertising runs, so their setters must be
 * called first. The isAdvertising flag is the shared state: it turns true when a start is handed
 * to the platform, and false on failure, stop or the end of a timed advertisement.
 */
package uts.sdk.modules.YumkerBluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import java.util.UUID

/**
 * BLE广播核心类（纯Kotlin）
 * 单例模式，确保广播操作仅由一个对象执行，避免多实例冲突
 * 负责蓝牙广播的基础操作，不包含循环逻辑
 */
class BleAdvertiser private constructor(private val bluetoothAdapter: BluetoothAdapter?) {
    companion object {
        private const val TAG = "BleAdvertiser"

        // 蓝牙服务UUID（128位：0000FFE1-0000-1000-8000-00805F9B34FB）
        val SERVICE_UUID: UUID = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB")

        @Volatile
        private var instance: BleAdvertiser? = null

        /**
         * Double-checked locking on the volatile instance. Only the adapter passed on the first
         * call is kept; later arguments are ignored, so every caller shares that first adapter.
         */
        fun getInstance(bluetoothAdapter: BluetoothAdapter?): BleAdvertiser {
            return instance ?: synchronized(this) {
                instance ?: BleAdvertiser(bluetoothAdapter).also {
                    instance = it
                }
            }
        }
    }

    @Volatile
    private var isAdvertising = false

    private var startCallback: AdvertiseCallback? = null

    fun setStartCallback(callback: AdvertiseCallback) {
        this.startCallback = callback
    }

    private var stopCallback: StopCallback? = null

    fun setStopCallback(callback: StopCallback) {
        this.stopCallback = callback
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Passed to AdvertiseSettings.setTimeout in milliseconds, where the platform treats 0 as no
     * limit. It is read only when settings are built, so a change applies from the next start.
     */
    private var timeout: Int = 0

    // The platform ends a timed advertisement without a callback, so the flag is cleared here then.
    private val timeoutEnd = Runnable { isAdvertising = false }

    fun setTimeout(timeout: Int){
        this.timeout = timeout
    }

    // 保存广播数据
    private var advertiseData: ByteArray? = null

    /**
     * 开始广播
     * @param data 要广播的数据
     */
    fun startAdvertising(data: ByteArray) {
        // isAdvertising turns true as the start is handed to the platform, so this guard also
        // covers a start that the platform has not confirmed yet.
        if (isAdvertising) {
            Log.w(TAG, "广播已在运行中，无法重复开启")
            return
        }

        // 检查蓝牙适配器是否可用
        if (bluetoothAdapter == null) {
            Log.e(TAG, "蓝牙适配器不可用")
            // Failures found before reaching the platform are reported synchronously on the
            // caller's thread with negative codes: -1 for a missing or disabled adapter, -2 for no
            // LE advertiser, -3 for a thrown exception. Platform failures arrive on the main
            // thread with the platform's own code.
            startCallback?.onStartFailed(-1)
            return
        }

        if (!bluetoothAdapter.isEnabled) {
            Log.e(TAG, "蓝牙未开启")
            startCallback?.onStartFailed(-1)
            return
        }

        // 保存数据
        this.advertiseData = data

        Log.d(TAG, "正在开启广播...")
        startAdvertisingInternal(data)
    }

    /**
     * 停止广播
     */
    fun stopAdvertising() {
        // Stopping while idle still reports onStopped at once, on the caller's thread, so
        // listeners see a stop either way.
        if (!isAdvertising) {
            Log.w(TAG, "广播未在运行，无需停止")
            stopCallback?.onStopped()
            return
        }

        Log.d(TAG, "正在关闭广播...")
        stopAdvertisingInternal()
    }

    /**
     * 内部方法：启动广播
     */
    private fun startAdvertisingInternal(data: ByteArray) {
        val bluetoothLeAdvertiser = bluetoothAdapter?.bluetoothLeAdvertiser
        if (bluetoothLeAdvertiser == null) {
            Log.e(TAG, "设备不支持BLE广播")
            isAdvertising = false
            startCallback?.onStartFailed(-2)
            return
        }

        try {
            val settings = createAdvertiseSettings()
            val advertiseData = createAdvertiseData(data)

            isAdvertising = true
            bluetoothLeAdvertiser.startAdvertising(settings, advertiseData, advertiseCallback)
        } catch (e: Exception) {
            Log.e(TAG, "开启广播异常: ${e.message}")
            isAdvertising = false
            startCallback?.onStartFailed(-3)
        }
    }

    /**
     * 内部方法：停止广播
     */
    private fun stopAdvertisingInternal() {
        if (!isAdvertising) {
            Log.w(TAG, "当前不是广播状态")
            return
        }

        // The flag is cleared before the platform call, so the state reads stopped even if
        // stopAdvertising throws.
        isAdvertising = false
        mainHandler.removeCallbacks(timeoutEnd)

        try {
            val bluetoothLeAdvertiser = bluetoothAdapter?.bluetoothLeAdvertiser
            bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)

            // 延迟触发回调，确保stopAdvertising调用完成
            mainHandler.postDelayed({
                stopCallback?.onStopped()
            }, 100)
        } catch (e: Exception) {
            Log.e(TAG, "关闭广播异常: ${e.message}")
            stopCallback?.onStopFailed()
        }
    }

    /**
     * 创建广播设置
     */
    private fun createAdvertiseSettings(): AdvertiseSettings {
        return AdvertiseSettings.Builder()
            // 广播模式：低延迟
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            // 设置为不可连接（仅广播数据）
            .setConnectable(false)
            .setTimeout(this.timeout)
            // TX功率：高功率（范围更广）
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .build()
    }

    /**
     * 创建广播数据
     */
    private fun createAdvertiseData(data: ByteArray): AdvertiseData {
        return AdvertiseData.Builder()
            // 不广播设备名称（减少数据包大小）
            .setIncludeDeviceName(false)
            // 广播TX功率等级
            .setIncludeTxPowerLevel(true)
            // 添加Service Data
            .addServiceData(ParcelUuid.fromString(SERVICE_UUID.toString()), data)
            .build()
    }

    /**
     * 广播回调
     */
    private val advertiseCallback = object : android.bluetooth.le.AdvertiseCallback() {
        // The same callback object is passed to both startAdvertising and stopAdvertising, because
        // the platform identifies the advertisement to stop by that object.
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            super.onStartSuccess(settingsInEffect)
            Log.d(TAG, "广播开启成功")
            if (timeout > 0) {
                mainHandler.postDelayed(timeoutEnd, timeout.toLong())
            }
            // 使用 post 确保回调在主线程执行
            mainHandler.post {
                startCallback?.onStarted()
            }
        }

        override fun onStartFailure(errorCode: Int) {
            super.onStartFailure(errorCode)
            Log.e(TAG, "广播开启失败，错误码: $errorCode")
            isAdvertising = false
            // 使用 post 确保回调在主线程执行
            mainHandler.post {
                startCallback?.onStartFailed(errorCode)
            }
        }
    }

    /**
     * 检查是否正在广播
     */
    fun isAdvertising(): Boolean {
        return isAdvertising
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // Stops only if a start is on air or handed to the platform. Clearing the listeners right
        // after means the onStopped that stopAdvertisingInternal posts 100 ms later finds
        // stopCallback null and reports nothing.
        if (isAdvertising) {
            stopAdvertisingInternal()
        }
        startCallback = null
        stopCallback = null
        advertiseData = null
        Log.d(TAG, "资源已清理")
    }

    /**
     * 开启广播回调接口
     */
    interface AdvertiseCallback {
        /**
         * Delivered on the main thread through mainHandler.post, after the platform confirms the
         * start.
         */
        fun onStarted()
        fun onStartFailed(errorCode: Int)
    }

    /**
     * 停止广播回调接口
     */
    interface StopCallback {
        fun onStopped()
        fun onStopFailed()
    }
}
