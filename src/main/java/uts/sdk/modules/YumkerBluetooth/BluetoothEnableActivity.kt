/*
 * Hosts the system enable-Bluetooth prompt for BleManager.open. onCreate launches the request at
 * once, and onActivityResult turns the system's answer into one of the module's result codes
 * before finishing, so the activity does not stay open.
 */
package uts.sdk.modules.YumkerBluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

/**
 * 用于处理蓝牙开启请求的Activity
 * 这个Activity会在需要开启蓝牙时被启动，收到结果后关闭
 */
class BluetoothEnableActivity : AppCompatActivity() {
	companion object {
		private const val TAG = "BluetoothEnableActivity"
		const val REQUEST_ENABLE_BT = 1002
		
		// 返回结果码
		const val RESULT_BLUETOOTH_ENABLED = 1
		/**
		 * The module codes start at 1, so they don't collide with the platform's RESULT_OK (-1) or
		 * RESULT_CANCELED (0).
		 */
		const val RESULT_BLUETOOTH_NOT_ENABLED = 2
		const val RESULT_BLUETOOTH_ERROR = 3
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A recreated activity already has its request open.
		if (savedInstanceState != null) return
		
		try {
			// 启动系统蓝牙开启请求
			val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
		} catch (e: Exception) {
			Log.e(TAG, "开启蓝牙异常: ${e.message}", e)
			setResult(RESULT_BLUETOOTH_ERROR)
			finish()
		}
	}
	
	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		
		// Other request codes fall through without setting a result or finishing.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				// 用户成功开启蓝牙
				Log.d(TAG, "蓝牙已成功开启")
				setResult(RESULT_BLUETOOTH_ENABLED)
			} else {
				// 用户取消或开启失败
				Log.d(TAG, "用户取消开启蓝牙或开启失败")
				setResult(RESULT_BLUETOOTH_NOT_ENABLED)
			}
			finish()
		}
	}
}
