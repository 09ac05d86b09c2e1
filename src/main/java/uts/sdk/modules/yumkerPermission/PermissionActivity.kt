/*
 * Runs one permission request as its own screen. onCreate reads the permissions, per-item minimum
 * SDK levels, the original list length and the auto-granted indices from the launching intent. It
 * drops entries whose minimum exceeds the running SDK, then either reports success at once or asks
 * the system. onRequestPermissionsResult turns the system's answers into granted and
 * do-not-ask-again flags, and the two build helpers spread them back over the original list
 * length. Every path hands both arrays to PermissionManager.handleBatchPermissionResult before
 * finishing with one of the three result codes.
 */
package uts.sdk.modules.yumkerPermission

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 用于处理权限请求的Activity
 * 对不满足版本要求的权限进行过滤，并检测"不再询问"状态
 */
class PermissionActivity : AppCompatActivity() {
	
	/**
	 * RESULT_DENIED_DO_NOT_ASK is returned only when a request is not fully granted and at least
	 * one spread do-not-ask-again entry is true.
	 */
	companion object {
		private const val TAG = "PermissionActivity"
		const val RESULT_GRANTED = 1
		const val RESULT_DENIED = 2
		const val RESULT_DENIED_DO_NOT_ASK = 3
		
		// Intent extra keys
		const val EXTRA_PERMISSIONS = "extra_permissions"
		const val EXTRA_REQUEST_CODE = "extra_request_code"
		const val EXTRA_MIN_SDK_VERSIONS = "extra_min_sdk_versions"
		/**
		 * Gives the length of the caller's list before filtering; every reported array is sized to
		 * it, so 0 yields empty arrays.
		 */
		const val EXTRA_ORIGINAL_PERMISSION_COUNT = "extra_original_permission_count"
		/**
		 * Marks positions in the original list that the result mapping skips and reports as
		 * granted.
		 */
		const val EXTRA_AUTO_GRANTED_INDICES = "extra_auto_granted_indices"
	}
	
	private var permissions: Array<String>? = null
	private var requestCode: Int = 1001
	private var minSdkVersions: IntArray? = null
	private var originalPermissionCount: Int = 0
	private var autoGrantedIndices: IntArray? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		// 获取传递的参数
		permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS)
		minSdkVersions = intent.getIntArrayExtra(EXTRA_MIN_SDK_VERSIONS)
		originalPermissionCount = intent.getIntExtra(EXTRA_ORIGINAL_PERMISSION_COUNT, 0)
		autoGrantedIndices = intent.getIntArrayExtra(EXTRA_AUTO_GRANTED_INDICES)
		requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 1001)
		
		// 检查权限参数是否有效
		if (permissions == null || permissions!!.isEmpty()) {
			Log.e(TAG, "权限参数为空")
			finishWithResult(RESULT_DENIED)
			return
		}

		// 获取当前Android版本
		val currentSdkVersion = Build.VERSION.SDK_INT
		
		// 过滤出当前版本需要申请的权限
		val filteredPermissions = mutableListOf<String>()
		val filteredMinSdkVersions = mutableListOf<Int>()
		
		for (i in permissions!!.indices) {
			// A missing or short minSdkVersions array treats the item as unrestricted (0); for
			// example, on SDK 30 an item needing 33 is dropped while items needing 0 or 29 are
			// kept.
			val minSdk = minSdkVersions?.getOrNull(i) ?: 0
			
			// 只有当前版本大于等于最小版本要求时才申请权限
			if (minSdk == 0 || currentSdkVersion >= minSdk) {
				filteredPermissions.add(permissions!![i])
				filteredMinSdkVersions.add(minSdk)
			}
		}
		
		// 过滤后没有权限需要申请
		if (filteredPermissions.isEmpty()) {
			Log.d(TAG, "没有需要申请的权限（版本过滤后）")
			
			// 构建完整的结果数组，全部设为已授予
			val allGranted = BooleanArray(originalPermissionCount) { true }
			val allNoDoNotAskAgain = BooleanArray(originalPermissionCount) { false }
			PermissionManager.handleBatchPermissionResult(allGranted, allNoDoNotAskAgain)
			
			finishWithResult(RESULT_GRANTED)
			return
		}

		val permissionsToRequest = filteredPermissions.toTypedArray()

		// 检查权限状态
		val allGranted = permissionsToRequest.all {
			ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
		}

		if (allGranted) {
			// 所有权限已授予，但需要构建完整的结果数组
			Log.d(TAG, "所有权限已授予")
			
			// 构建授予结果数组
			val grantedResults = BooleanArray(permissionsToRequest.size) { true }
			
			// 映射到原始权限列表的完整结果数组
			val fullGrantedResults = buildFullResultArray(permissionsToRequest.size, grantedResults)
			
			// 构建全部false的不再询问状态数组
			val fullDoNotAskAgainResults = BooleanArray(originalPermissionCount) { false }

			// 处理批量权限申请结果
			PermissionManager.handleBatchPermissionResult(fullGrantedResults, fullDoNotAskAgainResults)
			finishWithResult(RESULT_GRANTED)
			return
		}

		// 请求权限
		ActivityCompat.requestPermissions(
			this,
			permissionsToRequest,
			requestCode
		)
	}
	
	
	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		
		// Android delivers empty result arrays for a cancelled request; that path reports every
		// requested item as denied and RESULT_DENIED.
		if (grantResults.isNotEmpty()) {
			// 基本权限结果
			val grantedResults = BooleanArray(grantResults.size) { index ->
				grantResults[index] == PackageManager.PERMISSION_GRANTED
			}
			
			// 直接通过shouldShowRequestPermissionRationale检测不再询问状态（仅对被拒绝的权限）
			val doNotAskAgainResults = BooleanArray(grantResults.size) { index ->
				!grantedResults[index] && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])
			}
			
			// 检查是否全部授予
			val allGranted = grantedResults.all { it }
			
			// 构建完整的结果数组（包含自动授予的权限）
			val fullGrantedResults = buildFullResultArray(grantResults.size, grantedResults)
			// Each denied entry's do-not-ask-again flag is the negation of
			// shouldShowRequestPermissionRationale; granted and auto-granted positions stay false.
			val fullDoNotAskAgainResults = buildFullDoNotAskAgainArray(grantResults.size, doNotAskAgainResults)
			
			if (allGranted) {
				Log.d(TAG, "所有权限已授予")
				PermissionManager.handleBatchPermissionResult(fullGrantedResults, fullDoNotAskAgainResults)
				finishWithResult(RESULT_GRANTED)
			} else {
				Log.d(TAG, "部分或全部权限被拒绝")
				PermissionManager.handleBatchPermissionResult(fullGrantedResults, fullDoNotAskAgainResults)
				
				// 检查是否有不再询问的情况
				val hasDoNotAskAgain = fullDoNotAskAgainResults.any { it }
				
				// 根据是否有不再询问设置不同的返回码
				val resultCode = if (hasDoNotAskAgain) {
					// Chosen when any spread position has the do-not-ask-again flag; otherwise the
					// result is RESULT_DENIED.
					RESULT_DENIED_DO_NOT_ASK
				} else {
					RESULT_DENIED
				}
				
				finishWithResult(resultCode)
			}
		} else {
			Log.e(TAG, "权限请求结果为空")
			
			// 请求结果为空时按全部拒绝返回（自动授予的位置仍为已授予）
			PermissionManager.handleBatchPermissionResult(buildFullResultArray(0, BooleanArray(0)), BooleanArray(originalPermissionCount))
			finishWithResult(RESULT_DENIED)
		}
	}
	
	/**
	 * 构建完整的权限授予结果数组
	 * 将原始权限列表的结果映射到包含自动授予权限的完整数组
	 */
	private fun buildFullResultArray(requestedCount: Int, requestedResults: BooleanArray): BooleanArray {
		// For example, with count 4, autoGrantedIndices [1] and answers [true, false, true], index
		// 1 is set first, then the answers fill 0, 2 and 3 in order, giving [true, true, false,
		// true]. Auto-granted indices past the end are ignored, and positions left after the
		// answers run out stay false.
		val fullResults = BooleanArray(originalPermissionCount) { false }
		
		// 首先处理自动授予的权限（不在请求列表中，直接标记为已授予）
		autoGrantedIndices?.forEach { autoGrantedIndex ->
			if (autoGrantedIndex < fullResults.size) { 
				fullResults[autoGrantedIndex] = true
			}
		}
		
		// 然后处理实际请求的权限结果
		var requestedIndex = 0
		for (i in 0 until fullResults.size) {
			// 跳过已经处理过的自动授予权限
			if (autoGrantedIndices?.contains(i) == true) {
				continue
			}
			
			// 将实际请求结果映射到对应位置
			if (requestedIndex < requestedResults.size) {
				fullResults[i] = requestedResults[requestedIndex]
				requestedIndex++
			}
		}
		
		return fullResults
	}
	
	/**
	 * 构建完整的不再询问状态数组
	 * 自动授予的权限默认为false
	 */
	private fun buildFullDoNotAskAgainArray(requestedCount: Int, requestedResults: BooleanArray): BooleanArray {
		// Follows the same walk as buildFullResultArray without the auto-granted pass, so those
		// positions keep false; for example, count 3, autoGranted [0] and flags [true, false] give
		// [false, true, false].
		val fullResults = BooleanArray(originalPermissionCount) { false }
		
		// 处理实际请求的权限结果
		var requestedIndex = 0
		for (i in 0 until fullResults.size) {
			// 跳过自动授予的权限
			if (autoGrantedIndices?.contains(i) == true) {
				continue
			}
			
			// 将实际请求结果映射到对应位置
			if (requestedIndex < requestedResults.size) {
				fullResults[i] = requestedResults[requestedIndex]
				requestedIndex++
			}
		}
		
		return fullResults
	}
	
	/**
	 * setResult runs before finish so the launching activity receives the code.
	 */
	private fun finishWithResult(resultCode: Int) {
		setResult(resultCode)
		finish()
	}
}
