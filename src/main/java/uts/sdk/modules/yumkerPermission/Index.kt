/*
 * Lets script callers check and request permissions. Each JS-facing function copies its JSON
 * object into typed options and calls the matching lambda. The lambda passes the current uni
 * activity to PermissionManager and turns its outcome into a PermissionResult or PermissionsResult
 * for the optional complete callback. The activity lookup is force-unwrapped, so a uni activity
 * must be running.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray

val requestPermission: (PermissionOptions) -> Unit = { options ->
	PermissionManager.checkAndRequestPermission(
		UTSAndroid.getUniActivity()!!,
		options.permission,
		{
			// 授予成功
			val result = PermissionResult(true, false)
			options.complete?.invoke(result)
		},
		{ doNotAskAgain: Boolean ->
			// 拒绝
			if (doNotAskAgain) {
				// 用户勾选了"不再询问"
				val result = PermissionResult(false, true)
				// A permanent denial yields (false, true), while an ordinary denial below yields
				// (false, false).
				options.complete?.invoke(result)
			} else {
				// 普通拒绝
				val result = PermissionResult(false, false)
				options.complete?.invoke(result)
			}
		}
	)
}

/**
 * Wraps param.complete in a lambda, so the typed result is forwarded unchanged.
 */
fun requestPermissionByJs(param: PermissionOptionsJSONObject) {
	requestPermission(PermissionOptions(param.permission, { result: PermissionResult ->
		param.complete(result)
	}))
}

val hasPermission: (String) -> Boolean = { permission ->
	PermissionManager.hasPermission(UTSAndroid.getUniActivity()!!, permission)
}

fun hasPermissionByJs(permission: String): Boolean {
	return hasPermission(permission)
}

val hasPermissions: (UTSArray<PermissionsItemOptions>) -> UTSArray<Boolean> = { permissionOptions ->
	val requestPermissions = UTSArray<PermissionRequestItem>()

	for (option in permissionOptions) {
		// Builds one PermissionRequestItem per option, in input order, so the returned Boolean
		// array lines up with the input.
		requestPermissions.push(PermissionRequestItem(option.permission, option.minSdkVersion as Int))
	}

	val results = PermissionManager.hasPermissions(
		UTSAndroid.getUniActivity()!!,
		requestPermissions.toKotlinList()
	)
	UTSArray.fromNative(results)
}

fun hasPermissionsByJs(permissions: UTSArray<PermissionsItemOptionsJSONObject>): UTSArray<Boolean> {
	return hasPermissions(permissions.map { obj -> PermissionsItemOptions(obj.permission, obj.minSdkVersion) })
}

val requestPermissions: (PermissionsOptions) -> Unit = { options ->
	val requestPermissions = UTSArray<PermissionRequestItem>()
	for (item in options.permissions) {
		requestPermissions.push(PermissionRequestItem(item.permission, item.minSdkVersion as Int))
	}

	PermissionManager.checkAndRequestPermissions(
		UTSAndroid.getUniActivity()!!,
		requestPermissions.toKotlinList(),
		{
			// 全部授予成功
			val granted = UTSArray<Boolean>()
			val doNotAskAgain = UTSArray<Boolean>()
			// Adds one entry per requested item, so three items yield [true, true, true] and
			// [false, false, false].
			for (item in options.permissions) {
				granted.push(true)
				doNotAskAgain.push(false)
			}

			val result = PermissionsResult(true, granted, doNotAskAgain)

			options.complete?.invoke(result)
		},
		{ results: BooleanArray, doNotAskAgain: BooleanArray ->
			// 部分或全部拒绝
			val result = PermissionsResult(
				false,
				UTSArray.fromNative(results),
				UTSArray.fromNative(doNotAskAgain)
			)
			options.complete?.invoke(result)
		}
	)
}

fun requestPermissionsByJs(param: PermissionsOptionsJSONObject) {
	requestPermissions(PermissionsOptions(param.permissions, { result: PermissionsResult ->
		param.complete(result)
	}))
}
