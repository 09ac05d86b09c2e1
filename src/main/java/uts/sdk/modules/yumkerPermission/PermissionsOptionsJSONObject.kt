/*
 * JSON-object form of the batch options, with the completion held as a UTSCallback and both fields
 * lateinit until assigned.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class PermissionsOptionsJSONObject : UTSJSONObject() {
	open lateinit var permissions: UTSArray<PermissionsItemOptions>
	open lateinit var complete: UTSCallback
}
