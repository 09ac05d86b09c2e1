/*
 * Wraps the device Bluetooth adapter behind one process-wide instance and turns system
 * adapter-state broadcasts into the module's own 0–3 codes. Callers get the instance through
 * getInstance, which keeps only the application context. They then check support or enabled state
 * through the lazily fetched adapter, and open hands the enable prompt to BluetoothEnableActivity.
 * State listeners live in the companion apart from the instance, with at most one receiver per
 * registering context.
 */
package uts.sdk.modules.YumkerBluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

class BleManager private constructor(private val context: Context) {
	
	companion object {
		private const val TAG = "BleManager"
		// 蓝牙状态
		const val STATE_OFF = 0
		const val STATE_TURNING_ON = 1
		const val STATE_ON = 2
		const val STATE_TURNING_OFF = 3
		
		@Volatile
		private var instance: BleManager? = null
		// 蓝牙状态监听器
		private val bluetoothReceivers = mutableMapOf<Context, BroadcastReceiver>()
		
		/**
		 * 获取单例实例
		 */
		fun getInstance(context: Context): BleManager {
			// Double-checked locking: the volatile read skips the lock once the instance is set,
			// and the second check inside stops two threads that both saw null from building two
			// instances. Later calls ignore their context argument.
			return instance ?: synchronized(this) {
				instance ?: BleManager(context.applicationContext).also { instance = it }
			}
		}
		
		/**
		 * 注册蓝牙状态监听器
		 */
		fun registerBluetoothStateListener(context: Context, callback: (Int) -> Unit) {
			// 先取消注册旧的监听器
			unregisterBluetoothStateListener(context)
			
			val receiver = object : BroadcastReceiver() {
				override fun onReceive(context: Context?, intent: Intent?) {
					// A missing EXTRA_STATE falls back to ERROR, which, like any unlisted state,
					// reaches the callback as -1.
					if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
						val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
						val mappedState = when (state) {
							BluetoothAdapter.STATE_OFF -> STATE_OFF
							BluetoothAdapter.STATE_TURNING_ON -> STATE_TURNING_ON
							BluetoothAdapter.STATE_ON -> STATE_ON
							BluetoothAdapter.STATE_TURNING_OFF -> STATE_TURNING_OFF
							else -> -1
						}
						callback(mappedState)
					}
				}
			}
			
			val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
			try {
				context.registerReceiver(receiver, filter)
				// The receiver is stored only after a successful register, so a failed attempt
				// leaves no entry for unregister to act on.
				bluetoothReceivers[context] = receiver
				Log.d(TAG, "蓝牙状态监听器已注册")
			} catch (e: Exception) {
				Log.e(TAG, "注册蓝牙状态监听器失败: ${e.message}", e)
			}
		}
		
		/**
		 * 取消注册蓝牙状态监听器
		 */
		fun unregisterBluetoothStateListener(context: Context) {
			// Removing the entry before unregistering drops it even if unregisterReceiver throws.
			// A context with no entry is a no-op.
			val receiver = bluetoothReceivers.remove(context)
			if (receiver != null) {
				try {
					context.unregisterReceiver(receiver)
					Log.d(TAG, "蓝牙状态监听器已取消注册")
				} catch (e: Exception) {
					Log.e(TAG, "取消注册蓝牙状态监听器失败: ${e.message}", e)
				}
			}
		}
	}
	
	// 获取蓝牙适配器
	val bluetoothAdapter: BluetoothAdapter? by lazy {
		val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
		bluetoothManager.adapter
	}
	
	/**
	 * 检查蓝牙是否已启用
	 */
	fun isEnable(): Boolean {
		return bluetoothAdapter?.isEnabled ?: false
	}
	
	/**
	 * 检查设备是否支持蓝牙
	 */
	fun isSupported(): Boolean {
		return bluetoothAdapter != null
	}
	
	/**
	 * 打开系统界面，提示用户开启蓝牙
	 * 需要在Activity中调用
	 */
	fun open(activity: Activity) {
		if (!isSupported()) {
			Log.e(TAG, "设备不支持蓝牙")
			return
		}
		if (isEnable()) {
			Log.d(TAG, "蓝牙已经开启")
			return
		}
		
		// The activity is only launched; the user's choice is not awaited here.
		try {
			// 启动Activity来处理蓝牙开启请求
			val intent = Intent(activity, BluetoothEnableActivity::class.java)
			activity.startActivity(intent)
			Log.d(TAG, "已启动蓝牙开启Activity")
		} catch (e: Exception) {
			Log.e(TAG, "启动蓝牙开启Activity失败: ${e.message}", e)
		}
	}
}
