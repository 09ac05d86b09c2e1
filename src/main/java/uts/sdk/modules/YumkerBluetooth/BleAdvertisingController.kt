/*
 * Wraps the shared BleAdvertiser to keep one payload on air until told to stop. It chooses either
 * one long advertisement or a repeated short on/off cycle, based on the Android release string and
 * the manufacturer. startAdvertising reports onStarted right away, installs start and stop
 * listeners on the advertiser, then starts the first advertisement from a new thread. In cycle
 * mode, each confirmed start schedules a stop after ADVERTISE_DURATION and each stop schedules the
 * next start, so the loop runs through main-thread posts until isAdvertising is cleared. All user
 * callbacks are posted to the main thread.
 */
package uts.sdk.modules.YumkerBluetooth

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * BLE广播控制器（纯Kotlin）
 * 负责管理广播的生命周期，根据设备类型自动选择广播模式：
 * 1. 单次广播模式：启动后保持广播状态，直到手动关闭
 * 2. 循环开关模式：周期性开启和关闭
 */
class BleAdvertisingController(private val bluetoothAdapter: BluetoothAdapter?) {

    companion object {
        private const val TAG = "BleAdvertisingController"

        // 广播间隔（毫秒），从广播"关闭"到下一次"开启"的间隔
        // 用于循环开关模式
        private const val ADVERTISE_INTERVAL = 100L

        // 广播持续时间（毫秒），广播"开启"后保持活跃的时间
        private const val ADVERTISE_DURATION = 50L
    }

    /**
     * The advertiser is a shared singleton whose setters keep only the last listener, so a second
     * controller would replace this one's listeners.
     */
    private val bleAdvertiser = BleAdvertiser.getInstance(bluetoothAdapter)

    private var userCallback: ControllerCallback? = null
    private var controlThread: Thread? = null
    private var advertiseData: ByteArray? = null

    // 标记是否需要循环开关模式
    private var needToggleMode = false

    // 广播状态：false=停止, true=广播中
    @Volatile
    private var isAdvertising = false

    // 上次广播操作时间（毫秒），用于控制状态切换间隔
    private var lastOperationTime = 0L

    // 用于在主线程执行回调
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 设置控制器回调
     */
    fun setCallback(callback: ControllerCallback) {
        this.userCallback = callback
    }

    /**
     * 开始广播
     * @param data 要广播的数据
     */
    fun startAdvertising(data: ByteArray) {
        if (isAdvertising) {
            Log.w(TAG, "广播已在运行中")
            return
        }

        // Posted before the advertiser answers, so it signals the request, not a confirmed
        // broadcast; a later failure arrives as onError.
        mainHandler.post {
            userCallback?.onStarted()
        }

        // 标记为广播中
        isAdvertising = true
        this.advertiseData = data

        // 根据设备类型决定广播模式
        needToggleMode = needsToggleMode()

        Log.d(TAG, "开始广播，模式: ${if (needToggleMode) "循环开关" else "单次"}")

        if(needToggleMode){
            // In cycle mode the platform timeout of 100 ms also ends each broadcast. Single mode
            // sets no limit (0), so its one advertisement lasts until stopped.
            bleAdvertiser.setTimeout(100)
        }else{
            bleAdvertiser.setTimeout(0)
        }

        // 设置广播开启回调
        bleAdvertiser.setStartCallback(object : BleAdvertiser.AdvertiseCallback {
            override fun onStarted() {
                if (!needToggleMode) {
                    Log.d(TAG, "单次广播模式，保持广播状态")
                    return
                }

                mainHandler.postDelayed({
                    bleAdvertiser.stopAdvertising()
                }, ADVERTISE_DURATION)

            }

            override fun onStartFailed(errorCode: Int) {
                Log.e(TAG, "广播开启失败: $errorCode")
                mainHandler.post {
                    userCallback?.onError("广播开启失败: $errorCode")
                }
            }
        })

        // 设置广播关闭回调
        bleAdvertiser.setStopCallback(object : BleAdvertiser.StopCallback {
            override fun onStopped() {
                Log.d(TAG, "广播已关闭")

                // 如果已被手动停止，触发停止回调
                if (!isAdvertising) {
                    // Reached once stopAdvertising below has cleared the flag; returning here is
                    // what keeps the cycle from restarting.
                    mainHandler.post {
                        userCallback?.onStopped()
                    }
                    return
                }

                // 没有启用循环模式，无需开启下一次广播
                if (!needToggleMode) {
                    mainHandler.post {
                        userCallback?.onStopped()
                    }
                    return
                }

                // 循环模式：延迟后开启下一次广播
                val nowTime = System.currentTimeMillis()
                // delay is the time since the last start. The next start waits for the rest of
                // ADVERTISE_INTERVAL: 60 ms elapsed gives a 40 ms wait, and 100 ms or more gives
                // no wait.
                val delay = nowTime - lastOperationTime
                mainHandler.postDelayed({
                    // A stop or cleanup while this restart waited ends the cycle here.
                    if (!isAdvertising) return@postDelayed

                    lastOperationTime = System.currentTimeMillis()

                    bleAdvertiser.startAdvertising(advertiseData!!)
                }, if (delay < ADVERTISE_INTERVAL) ADVERTISE_INTERVAL - delay else 0)
            }

            override fun onStopFailed() {
                Log.e(TAG, "广播关闭失败")
                mainHandler.post {
                    userCallback?.onError("广播关闭失败")
                }
            }
        })

        // Only the first start runs on this thread; later starts in cycle mode run from
        // main-thread posts.
        controlThread = Thread { runSingleMode() }
        controlThread!!.start()

    }

    /**
     * 停止广播
     */
    fun stopAdvertising() {
        // Order matters: the control thread is waited for first, so the first start has reached the
        // advertiser before it is told to stop. The advertiser posts its onStopped 100 ms after a
        // stop, so clearing isAdvertising right after the call is still in time for the stop
        // listener to see it and skip the restart.
        Log.d(TAG, "请求停止广播")

        // 等待控制线程结束
        controlThread?.join(1000)
        controlThread = null

        // 立即关闭广播
        bleAdvertiser.stopAdvertising()

        // 标记为停止
        isAdvertising = false
        mainHandler.post {
            userCallback?.onStopped()
        }

        Log.d(TAG, "广播已停止")
    }

    /**
     * 在控制线程中启动首次广播
     */
    private fun runSingleMode() {
        try {
            lastOperationTime = System.currentTimeMillis()

            bleAdvertiser.startAdvertising(advertiseData!!)
        } catch (e: Exception) {
            Log.e(TAG, "单次模式异常: ${e.message}")
            mainHandler.post {
                userCallback?.onError("异常: ${e.message}")
            }
        }
    }

    /**
     * 检查是否需要循环开关模式
     * Android 12以下、非Android 8、9且非MIUI的设备使用循环开关模式
     */
    private fun needsToggleMode(): Boolean {
        val androidVersion = Build.VERSION.RELEASE
        // 取主版本号，版本字符串可能形如 "8.1.0"
        val majorVersion = androidVersion.substringBefore('.').toIntOrNull() ?: 0
        // Examples: "10" or "11" give cycle mode unless the manufacturer matches; "8.1.0" contains
        // '8' and "12" is not below 12, so both use single mode. An unparsable release counts as
        // major version 0.
        return majorVersion < 12 && (!androidVersion.contains("8") && !androidVersion.contains("9") && !isMIUI())
    }

    /**
     * 检查是否为MIUI系统
     */
    private fun isMIUI(): Boolean {
        val manufacturer = Build.MANUFACTURER
        // Compares Build.MANUFACTURER ignoring case, so any capitalisation of the name matches.
        return manufacturer.equals("xiaomi", ignoreCase = true)
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // Stopping first settles the flag and the thread while the listeners still exist; then the
        // references are dropped.
        stopAdvertising()
        userCallback = null
        advertiseData = null
        bleAdvertiser.cleanup()
        Log.d(TAG, "资源已清理")
    }

    /**
     * 控制器回调接口
     */
    interface ControllerCallback {
        fun onStarted()
        fun onStopped()
        fun onError(error: String)
    }
}
