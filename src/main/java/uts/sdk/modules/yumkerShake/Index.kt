/*
 * Module-level functions share one ShakeData holder. initRegister must run first to create the
 * ShakeDetector and set isEnable; after that, register and sensitivity calls reach the detector.
 * Before init those calls do nothing, and the ByJs wrappers simply forward to the lambdas.
 */
package uts.sdk.modules.yumkerShake

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.numberEquals

val shakeData: ShakeData = ShakeData()
/**
 * 初始化注册
 */
val initRegister = fun() {
    // The !! makes initialization throw when no activity is available.
    val context = UTSAndroid.getUniActivity()!!
    shakeData.shakeDetector?.unregister()
    shakeData.shakeDetector = ShakeDetector(context)
    shakeData.isEnable = true
}

/**
 * 检测到摇一摇时候的回调
 */
val onShakeRegister = fun(callback: () -> Unit) {
	if (!shakeData.isEnable) return;
    shakeData.shakeDetector?.register(callback)
}

/**
 * 设置摇一摇灵敏度等级
 * 0为不触发
 * 1为轻度：阈值10
 * 2为中度：阈值15
 * 3为重度：阈值25
 */
val shakeSetSensitivity = fun(num: Number) {
    if (!shakeData.isEnable) return;
    // Levels other than 0 to 3 are ignored, and the previous threshold stays in place.
    if (numberEquals(num, 0)) {
        shakeData.shakeDetector?.setSensitivity(ShakeDetector.SensitivityLevel.OFF)
    } else if (numberEquals(num, 1)) {
        shakeData.shakeDetector?.setSensitivity(ShakeDetector.SensitivityLevel.LIGHT)
    } else if (numberEquals(num, 2)) {
        shakeData.shakeDetector?.setSensitivity(ShakeDetector.SensitivityLevel.MEDIUM)
    } else if (numberEquals(num, 3)) {
        shakeData.shakeDetector?.setSensitivity(ShakeDetector.SensitivityLevel.HEAVY)
    }
}

/**
 * 摇一摇状态
 */
val shakeState = fun(): ShakeStateResult {
    // Both flags read false before initRegister. isEnable comes from the detector, so it is false
    // on a device without an accelerometer even though shakeData.isEnable is true.
    return ShakeStateResult(
        isListening = shakeData.shakeDetector?.isListening() ?: false, 
        isEnable = shakeData.shakeDetector?.isEnable() ?: false
    )
}

/**
 * 不再监听摇一摇事件(取消注册)
 */
val shakeUnregister = fun() {
    shakeData.shakeDetector?.unregister()
}

fun initRegisterByJs() {
    initRegister()
}

fun onShakeRegisterByJs(callback: UTSCallback) {
    // 复用回调上缓存的 JS 函数包装，没有时先创建
    val fn = if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun() {
            callback()
        }
        callback.fnJS
    }
    onShakeRegister(fn as () -> Unit)
}

fun shakeSetSensitivityByJs(level: Number) {
    shakeSetSensitivity(level)
}

fun shakeStateByJs(): ShakeStateResult {
    return shakeState()
}

fun shakeUnregisterByJs() {
    shakeUnregister()
}
