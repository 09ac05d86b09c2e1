/*
 * Listens to the accelerometer and invokes a stored callback when the acceleration magnitude minus
 * standard gravity exceeds a configurable threshold, at most once per 500 ms. register stores the
 * callback and attaches the listener, onSensorChanged does the detection, and unregister detaches
 * the listener and clears the callback.
 */
package uts.sdk.modules.yumkerShake

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log
import kotlin.math.sqrt

/**
 * 摇一摇检测器
 * 支持灵敏度调节
 */
class ShakeDetector(private val context: Context) : SensorEventListener {
    
    companion object {
        private const val TAG = "ShakeDetector"
        // 灵敏度阈值
        private const val SHAKE_THRESHOLD_LIGHT = 10f    // 轻度摇晃
        private const val SHAKE_THRESHOLD_MEDIUM = 15f   // 中度摇晃
        private const val SHAKE_THRESHOLD_HEAVY = 25f    // 重度摇晃
        // 防抖时间间隔
        private const val MIN_SHAKE_INTERVAL = 500L // 毫秒
    }
    
    // 灵敏度等级
    public enum class SensitivityLevel {
        OFF, LIGHT, MEDIUM, HEAVY
    }
    
    fun isEnable(): Boolean {
        return isEnabled
    }

    fun isListening(): Boolean {
        return isListening
    }
    
    private val sensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    
    private val accelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    
    private var isListening = false
    /**
     * Starts true and is cleared only in init when there is no accelerometer; nothing sets it back
     * to true.
     */
    private var isEnabled = true
    private var onShakeCallback: (() -> Unit)? = null
 
    /**
     * Wall-clock time of the last fired shake; its start value of 0 lets the first qualifying
     * reading fire at once.
     */
    private var lastShakeTime = 0L
    // 默认灵敏度为中等
    private var shakeThreshold = SHAKE_THRESHOLD_MEDIUM
    
    init {
        if (accelerometer == null) {
            isEnabled = false
            Log.w(TAG, "设备不支持加速度传感器")
        }
    }
    
    /**
     * 设置灵敏度
     * @param level 灵敏度等级
     */
    fun setSensitivity(level: SensitivityLevel) {
        shakeThreshold = when (level) {
            // No finite net acceleration can exceed Float.MAX_VALUE, so OFF suppresses shakes
            // while the sensor stays registered.
            SensitivityLevel.OFF -> Float.MAX_VALUE // 不会触发
            SensitivityLevel.LIGHT -> SHAKE_THRESHOLD_LIGHT
            SensitivityLevel.MEDIUM -> SHAKE_THRESHOLD_MEDIUM
            SensitivityLevel.HEAVY -> SHAKE_THRESHOLD_HEAVY
        }
        // 输出日志方便调试
        Log.d(TAG, "灵敏度设置为: $level, 阈值: $shakeThreshold")
    }
    
    /**
     * 注册监听
     */
    fun register(callback: () -> Unit) {
        // A second register call while already listening is dropped, so its callback is not
        // stored.
        if (isListening) {
            Log.w(TAG, "已经在监听中")
            return
        }
        
        onShakeCallback = callback
        
        // Without an accelerometer the callback is still stored, but isListening stays false.
        if (accelerometer != null) {
            // 使用 UI 延迟
            sensorManager.registerListener(
                this,
                accelerometer,
                SensorManager.SENSOR_DELAY_UI  // 约 60ms 间隔
            )
            isListening = true
            Log.d(TAG, "开始监听摇一摇")
        } else {
            Log.e(TAG, "无法注册传感器")
        }
    }
    
    /**
     * 取消注册
     */
    fun unregister() {
        if (!isListening) return
        
        sensorManager.unregisterListener(this)
        isListening = false
        onShakeCallback = null
        Log.d(TAG, "停止监听摇一摇")
    }
    
    override fun onSensorChanged(event: SensorEvent?) {
        // A null callback means no registration is active, so the reading is ignored.
        if (event == null || onShakeCallback == null) return
        
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        
        // 计算加速度向量的大小
        val accelerationMagnitude = sqrt(x * x + y * y + z * z)
        
        // 减去重力得到实际加速度增量（动态加速度）
        val netAcceleration = accelerationMagnitude - SensorManager.GRAVITY_EARTH
        
        // 如果加速度增量超过阈值，且距离上次摇动已经超过最小间隔
        if (netAcceleration > shakeThreshold) {
            val currentTime = System.currentTimeMillis()
            // Readings within 500 ms of the last fired shake are dropped without updating
            // lastShakeTime, so a continuous shake fires at most about twice a second.
            if (currentTime - lastShakeTime > MIN_SHAKE_INTERVAL) {
                lastShakeTime = currentTime
                Log.d(TAG, "检测到摇动! gForce: $netAcceleration, threshold: $shakeThreshold")
                onShakeCallback?.invoke()
            }
        }
    }
    
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 不需要处理
    }
}
