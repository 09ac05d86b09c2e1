/*
 * Checks Android runtime permissions and asks for missing ones by starting PermissionActivity,
 * passing the permission names and per-item minimum versions as intent extras. Callers' callbacks
 * are kept in object-wide fields, with one slot for single requests and one for batches. Only one
 * pending request of each kind is remembered at a time. Results of both kinds come back through
 * handleBatchPermissionResult, which picks the granted or denied callbacks and then clears the
 * slots. Items whose minSdkVersion is above the device's API level count as granted without any
 * system check.
 */
package uts.sdk.modules.yumkerPermission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 统一权限管理类，提供权限检查和申请功能
 */
object PermissionManager {
    
    private const val TAG = "PermissionManager"
    
    // 默认请求码
    private const val DEFAULT_REQUEST_CODE = 1001
    
    // 当前权限申请的回调存储
    private var currentOnGranted: (() -> Unit)? = null
    /**
     * Single-request callbacks. Each requestPermission call overwrites them; the launch-failure
     * path and handleBatchPermissionResult clear them.
     */
    private var currentOnDenied: ((Boolean) -> Unit)? = null
    private var currentBatchOnGranted: (() -> Unit)? = null
    /**
     * Batch callbacks. handleBatchPermissionResult reads them once and then clears them, so a
     * second result with no new request invokes nothing.
     */
    private var currentBatchOnDenied: ((BooleanArray, BooleanArray) -> Unit)? = null
    
    /**
     * 获取当前设备的Android版本号
     * @return 当前Android版本号（API级别）
     */
    private fun getCurrentAndroidVersion(): Int {
        // The API level, the scale minSdkVersion uses (as in PermissionActivity): 33 on Android 13.
        return Build.VERSION.SDK_INT
    }
    
    /**
        * 检查单个权限是否已授权
        * @param context 应用上下文
        * @param permission 要检查的权限
        * @return 是否已授权
        */
    fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
        * 批量检查权限是否已授权
        * @param context 应用上下文
        * @param permissions 要检查的权限列表
        * @return 权限授权结果数组，与输入权限列表对应
        */
    fun hasPermissions(context: Context, permissions: List<PermissionRequestItem>): BooleanArray {
        val currentVersion = getCurrentAndroidVersion()
        // Keeps input order, so result i matches permissions[i]. For example, minSdkVersion 33 on
        // API level 31 yields true without asking the system, while minSdkVersion 0 is always
        // checked.
        return permissions.map { permission ->
            if (permission.minSdkVersion > 0 && currentVersion < permission.minSdkVersion) {
                // 当前版本低于权限指定的minSdkVersion，视为已授予
                true
            } else {
                // 检查权限是否已授予
                ContextCompat.checkSelfPermission(
                    context,
                    permission.permission
                ) == PackageManager.PERMISSION_GRANTED
            }
        }.toBooleanArray()
    }
    
    /**
        * 请求单个权限
        * @param activity 当前Activity，用于启动权限申请页面
        * @param permission 要申请的权限
        * @param onGranted 授权成功回调
        * @param onDenied 授权失败回调，参数表示用户是否永久拒绝（不再询问）
        */
    fun requestPermission(
        activity: Activity,
        permission: String,
        onGranted: (() -> Unit)? = null,
        onDenied: ((Boolean) -> Unit)? = null
    ) {
        // 存储当前回调
        currentOnGranted = onGranted
        // Replaces any callbacks left by an earlier single request.
        currentOnDenied = onDenied

        // 检查是否需要向用户解释为什么需要这个权限
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Only logged; the request goes ahead whether or not a rationale is suggested.
            Log.d(TAG, "需要向用户解释为什么需要此权限")
        }
        
        // 直接使用PermissionActivity处理权限申请
        try {
            val intent = Intent(activity, PermissionActivity::class.java).apply {
                putExtra("extra_permissions", arrayOf(permission))
                // A minimum version of 0 sends the permission with no version limit. The count of 1
                // sizes the result arrays that come back through handleBatchPermissionResult.
                putExtra("extra_min_sdk_versions", intArrayOf(0))
                putExtra("extra_original_permission_count", 1)
                putExtra("extra_request_code", DEFAULT_REQUEST_CODE)
            }
            // Returns immediately; the outcome is not delivered from this call.
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "启动权限Activity失败", e)
            // 如果启动失败，直接调用onDenied
            onDenied?.invoke(false)
            // 清除回调引用
            currentOnGranted = null
            // The launch failed, so onDenied got false (not a permanent denial) and both slots are
            // emptied.
            currentOnDenied = null
        }
    }
    
    /**
        * 处理批量权限请求结果
        * @param grantedArray 权限授予结果数组
        * @param doNotAskAgainArray 永久拒绝结果数组
        */
    internal fun handleBatchPermissionResult(
        grantedArray: BooleanArray,
        doNotAskAgainArray: BooleanArray
    ) {
        // 检查是否有权限被拒绝
        val hasDenied = grantedArray.any { !it }
        
        // An empty grantedArray has no false entry, so it counts as all granted.
        if (!hasDenied) {
            // 所有权限均已授予
            Log.d(TAG, "所有权限已授予")
            currentBatchOnGranted?.invoke()
            currentOnGranted?.invoke()
        } else {
            // 有权限被拒绝
            Log.d(TAG, "部分或全部权限被拒绝")
            currentBatchOnDenied?.invoke(grantedArray, doNotAskAgainArray)
            currentOnDenied?.invoke(doNotAskAgainArray.any { it })
        }
        
        // 清除回调引用
        currentOnGranted = null
        currentOnDenied = null
        currentBatchOnGranted = null
        // Cleared after invoking, so each batch request's callbacks run at most once through this
        // path.
        currentBatchOnDenied = null
    }
    
    /**
        * 检查并申请权限的组合方法
        * 如果权限已存在，直接执行回调；如果不存在，则申请权限
        * @param activity 当前Activity
        * @param permission 要检查和申请的权限
        * @param onGranted 授权成功回调
        * @param onDenied 授权失败回调，参数表示是否永久拒绝
        */
    fun checkAndRequestPermission(
        activity: Activity,
        permission: String,
        onGranted: (() -> Unit)? = null,
        onDenied: ((Boolean) -> Unit)? = null
    ) {
        // Already granted: onGranted runs synchronously and no callback is stored.
        if (hasPermission(activity, permission)) {
            // 权限已存在
            Log.d(TAG, "权限已存在，直接执行")
            onGranted?.invoke()
        } else {
            // 权限不存在，申请权限
            Log.d(TAG, "权限不存在，开始申请")
            requestPermission(activity, permission, onGranted, onDenied)
        }
    }
    
    /**
        * 批量申请权限
        * 使用PermissionActivity处理权限申请
        * @param activity 当前Activity，用于启动权限申请页面
        * @param permissions 要申请的权限列表，包含权限名称和限制最小版本
        * @param onGranted 授权成功回调
        * @param onDenied 授权失败回调，参数包含每个权限的授权结果和永久拒绝状态
        */
    fun requestPermissions(
        activity: Activity,
        permissions: List<PermissionRequestItem>,
        onGranted: (() -> Unit)? = null,
        onDenied: ((BooleanArray, BooleanArray) -> Unit)? = null
    ) {
        // 检查权限列表是否为空
        if (permissions.isEmpty()) {
            Log.w(TAG, "权限列表为空")
            onGranted?.invoke()
            // Empty list: onGranted runs at once and the stored batch callbacks are left
            // untouched.
            return
        }
        
        // 存储当前回调
        currentBatchOnGranted = onGranted
        currentBatchOnDenied = onDenied
        
        // 获取当前Android版本
        val currentVersion = getCurrentAndroidVersion()
        
        // 过滤出需要请求的权限，排除版本不匹配的权限
        val validPermissions = mutableListOf<PermissionRequestItem>()
        // 收集因版本低于minSdkVersion或已授予而无需申请的权限索引
        val autoGrantedIndices = mutableListOf<Int>()
        
        // Example: for items [A min 33, B, C] on API level 31, with B granted and C not, indices 0
        // and 1 go to autoGrantedIndices and C alone is requested, so the results keep their
        // positions.
        permissions.forEachIndexed { index, item ->
            if (item.minSdkVersion > 0 && currentVersion < item.minSdkVersion) {
                // 当前版本低于权限指定的minSdkVersion，视为已授予
                autoGrantedIndices.add(index)
                Log.d(TAG, "权限 ${item.permission} 因版本低于${item.minSdkVersion}，自动视为已授予")
            } else if (ContextCompat.checkSelfPermission(activity, item.permission)
                != PackageManager.PERMISSION_GRANTED) {
                validPermissions.add(item)
            } else {
                autoGrantedIndices.add(index)
                Log.d(TAG, "权限 ${item.permission} 已授予")
            }
        }
        
        // 如果还有需要请求的权限
        if (validPermissions.isNotEmpty()) {
            // 提取权限名称和版本信息
            val requestedPermissions = validPermissions.map { it.permission }.toTypedArray()
            // Parallel arrays: index i of both refers to validPermissions[i], not to the caller's
            // list.
            val requestedMinSdkVersions = validPermissions.map { it.minSdkVersion }.toIntArray()
            
            // 直接使用PermissionActivity处理权限申请
            try {
                val intent = Intent(activity, PermissionActivity::class.java).apply {
                    putExtra("extra_permissions", requestedPermissions)
                    putExtra("extra_min_sdk_versions", requestedMinSdkVersions)
                    putExtra("extra_original_permission_count", permissions.size)
                    // The extras also carry the full list size and the auto-granted positions,
                    // because the requested arrays can be shorter than the caller's list.
                    putExtra("extra_auto_granted_indices", autoGrantedIndices.toIntArray())
                    putExtra("extra_request_code", DEFAULT_REQUEST_CODE)
                }
                activity.startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "启动权限Activity失败", e)
                // 如果启动失败，直接调用onDenied
                val deniedArray = BooleanArray(permissions.size) { false }
                // One all-false array of the full list length is passed as both the granted and
                // the doNotAskAgain argument.
                onDenied?.invoke(deniedArray, deniedArray)
                // 清除回调引用
                currentBatchOnGranted = null
                currentBatchOnDenied = null
            }
        } else {
            // 所有权限都已授予
            Log.d(TAG, "所有权限都已授予")
            // Nothing is left to ask for, so onGranted runs synchronously without starting the
            // activity.
            onGranted?.invoke()
        }
    }
    
    /**
        * 检查并批量申请权限的组合方法
        * 如果权限已存在，直接执行回调；如果不存在，则申请权限
        * @param activity 当前Activity
        * @param permissions 要检查和申请的权限列表
        * @param onGranted 所有权限授予回调
        * @param onDenied 部分或全部权限授予失败回调，参数包含每个权限的授权结果和永久拒绝状态
        */
    fun checkAndRequestPermissions(
        activity: Activity,
        permissions: List<PermissionRequestItem>,
        onGranted: (() -> Unit)? = null,
        onDenied: ((BooleanArray, BooleanArray) -> Unit)? = null
    ) {
        // 检查权限是否已全部授予
        val permissionResults = hasPermissions(activity, permissions)
        
        // 检查是否有任何权限未授予
        permissionResults.forEach { isGranted ->
            if (!isGranted) {
                Log.d(TAG, "存在未授权的权限，开始批量申请")
                requestPermissions(activity, permissions, onGranted, onDenied)
                // forEach is inline, so this return exits checkAndRequestPermissions itself after
                // the first missing permission. requestPermissions then re-checks every item and
                // requests only the missing ones.
                return
            }
        }
        
        // 所有权限都已存在
        Log.d(TAG, "所有权限已存在，直接执行")
        // Also reached for an empty list, where hasPermissions returns an empty array.
        onGranted?.invoke()
    }
}
