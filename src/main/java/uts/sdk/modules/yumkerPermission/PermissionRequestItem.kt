package uts.sdk.modules.yumkerPermission

// 权限请求项数据类，用于封装单个权限请求信息
data class PermissionRequestItem(
	val permission: String,
	val minSdkVersion: Int = 0  // 权限适用的最小Android版本，0表示适用于所有版本
)
