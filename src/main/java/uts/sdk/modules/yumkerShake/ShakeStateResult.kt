/*
 * Snapshot of detector state returned by shakeState; both flags default to false.
 */
package uts.sdk.modules.yumkerShake

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShakeStateResult (
    public @JsonNotNull var isListening: Boolean = false, 
    public @JsonNotNull var isEnable: Boolean = false
) : UTSObject() {
}
