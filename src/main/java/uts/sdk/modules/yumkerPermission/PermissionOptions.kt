/*
 * Options for one permission request: a required permission name and a completion callback that
 * receives a PermissionResult.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PermissionOptions (
	@JsonNotNull
	open var permission: String,
	open var complete: (result: PermissionResult) -> Unit
) : UTSObject()
