/*
 * Data holder with an allGranted flag that defaults to false and two Boolean arrays, grantedArray
 * and doNotAskAgainArray, all marked not-null.
 */
package uts.sdk.modules.yumkerPermission

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class PermissionsResult (
    public @JsonNotNull var allGranted: Boolean = false, 
    public @JsonNotNull var grantedArray: UTSArray<Boolean>, 
    public @JsonNotNull var doNotAskAgainArray: UTSArray<Boolean>
) : UTSObject() {
}
