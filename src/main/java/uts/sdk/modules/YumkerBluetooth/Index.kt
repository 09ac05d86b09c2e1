/*
 * Exposes the Bluetooth module to the uni-app JS layer. Top-level vals hold one BleManager and one
 * advertising controller built from its adapter, and lambdas forward each operation. The ByJs
 * functions are the plain entry points that call those lambdas. Both shared objects are created
 * when this file's top level is first initialized. State listeners are keyed by whichever uni
 * activity is current at the call, so register and unregister must see the same activity to match.
 */
package uts.sdk.modules.yumkerBluetooth

import android.app.Activity
import android.content.Context

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.numberEquals

import uts.sdk.modules.YumkerBluetooth.BleAdvertisingController
import uts.sdk.modules.YumkerBluetooth.BleDeviceData
import uts.sdk.modules.YumkerBluetooth.BleDeviceDataType
import uts.sdk.modules.YumkerBluetooth.BleManager

val bleManager = BleManager.getInstance(UTSAndroid.getUniActivity() as Context)

/**
 * The adapter is null on devices without Bluetooth and is passed through as is.
 */
val bleAdvertisingController = BleAdvertisingController(bleManager.bluetoothAdapter)

val isEnable = fun(): Boolean {
	return bleManager.isEnable()
}

val isSupported = fun(): Boolean {
	return bleManager.isSupported()
}

val openBluetooth = fun() {
	bleManager.open(UTSAndroid.getUniActivity() as Activity)
}

val tryParseAddress = fun(address: String): Boolean{
	return BleDeviceData.tryParse(address)
}

val startAdvertising = fun(address: String, type: Number) {
	// JS type indices 0–19 map to fixed codes; anything else, e.g. 25, gets the same code 21 as
	// index 8.
	BleDeviceData(address).let {
		when {
			numberEquals(type, 0) -> it.type(BleDeviceDataType.UP)
			numberEquals(type, 1) -> it.type(BleDeviceDataType.DOWN)
			numberEquals(type, 2) -> it.type(BleDeviceDataType.LOCK)
			numberEquals(type, 3) -> it.type(BleDeviceDataType.STOP)
			numberEquals(type, 4) -> it.type(BleDeviceDataType.VIDEOOPEN)
			numberEquals(type, 5) -> it.type(BleDeviceDataType.VIDEOCLOSE)
			numberEquals(type, 6) -> it.type(BleDeviceDataType.ONDOWN)
			numberEquals(type, 7) -> it.type(BleDeviceDataType.ONBACK)
			numberEquals(type, 8) -> it.type(BleDeviceDataType.MATCH)
			numberEquals(type, 9) -> it.type(BleDeviceDataType.SHAKE)
			numberEquals(type, 10) -> it.type(BleDeviceDataType.UpSensitivityUp)
			numberEquals(type, 11) -> it.type(BleDeviceDataType.UpSensitivityDown)
			numberEquals(type, 12) -> it.type(BleDeviceDataType.DownSensitivityUp)
			numberEquals(type, 13) -> it.type(BleDeviceDataType.DownSensitivityDown)
			numberEquals(type, 14) -> it.type(BleDeviceDataType.SensitiveType_A)
			numberEquals(type, 15) -> it.type(BleDeviceDataType.SensitiveType_B)
			numberEquals(type, 16) -> it.type(BleDeviceDataType.SensitiveType_C)
			numberEquals(type, 17) -> it.type(BleDeviceDataType.GlassDoorType_A)
			numberEquals(type, 18) -> it.type(BleDeviceDataType.GlassDoorType_B)
			numberEquals(type, 19) -> it.type(BleDeviceDataType.GlassDoorType_C)
			else -> it.type(BleDeviceDataType.MATCH)
		}

		bleAdvertisingController.startAdvertising(it.init())
	}
}

val stopAdvertising = fun() {
	bleAdvertisingController.stopAdvertising()
}

val onRegisterBluetoothState = fun(callback: (Number) -> Unit) {
	BleManager.registerBluetoothStateListener(UTSAndroid.getUniActivity() as Context) {
		// The Int state (0–3 or -1) is passed on as a Number.
		callback(it)
	}
}

val unRegisterBluetoothState = fun() {
	BleManager.unregisterBluetoothStateListener(UTSAndroid.getUniActivity() as Context)
}

/**
 * Each ByJs function only forwards to the matching lambda above.
 */
fun isEnableByJs(): Boolean {
	return isEnable()
}

fun isSupportedByJs(): Boolean {
	return isSupported()
}

fun openBluetoothByJs() {
	openBluetooth()
}

fun tryParseAddressByJs(address: String): Boolean {
	return tryParseAddress(address)
}

fun startAdvertisingByJs(address: String, type: Number) {
	startAdvertising(address, type)
}

fun stopAdvertisingByJs() {
	stopAdvertising()
}

fun onRegisterBluetoothStateByJs(callback: UTSCallback) {
	// 为JS回调缓存一个包装函数，重复注册时复用同一个函数对象
	val fnJS = if (callback.fnJS != null) {
		callback.fnJS
	} else {
		// The wrapper forwards each state to the JS callback.
		callback.fnJS = fun(state: Number) {
			callback.invoke(state)
		}
		callback.fnJS
	}
	onRegisterBluetoothState(fnJS as (state: Number) -> Unit)
}

fun unRegisterBluetoothStateByJs() {
	unRegisterBluetoothState()
}
