/*
 * JSON-object form of the single-request options, with the completion held as a UTSCallback rather
 * than a Kotlin function.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PermissionOptionsJSONObject : UTSJSONObject() {
	open lateinit var permission: String
	open lateinit var complete: UTSCallback
}
