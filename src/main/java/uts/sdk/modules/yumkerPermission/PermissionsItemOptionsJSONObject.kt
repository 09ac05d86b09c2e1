/*
 * JSON-object form of a batch entry; its lateinit fields throw if read before being set.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.UTSJSONObject

open class PermissionsItemOptionsJSONObject : UTSJSONObject() {
	open lateinit var permission: String
	open lateinit var minSdkVersion: Number
}
