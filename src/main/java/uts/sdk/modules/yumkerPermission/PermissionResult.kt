/*
 * Outcome of one permission request; both flags default to false and are marked non-null for JSON.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class PermissionResult (
	@JsonNotNull
	open var granted: Boolean = false,
	@JsonNotNull
	open var doNotAskAgain: Boolean = false
) : UTSObject()
