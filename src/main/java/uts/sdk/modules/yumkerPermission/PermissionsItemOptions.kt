/*
 * One entry in a batch request: a permission name and its minimum version, both marked non-null.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PermissionsItemOptions (
	@JsonNotNull
	open var permission: String,
	@JsonNotNull
	open var minSdkVersion: Number
) : UTSObject()
