/*
 * Options for a batch request: a required UTSArray of entries and a completion callback that
 * receives a PermissionsResult.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class PermissionsOptions (
	@JsonNotNull
	open var permissions: UTSArray<PermissionsItemOptions>,
	open var complete: (result: PermissionsResult) -> Unit
) : UTSObject()
