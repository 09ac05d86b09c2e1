/*
 * Mutable holder for the single detector and the flag that gates the registration and sensitivity
 * calls in Index.
 */
package uts.sdk.modules.yumkerShake

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShakeData (
    /**
     * 检测器
     */
    open var shakeDetector: ShakeDetector? = null,
    /**
     * 是否启用检测器
     */
    public @JsonNotNull var isEnable: Boolean = false
) : UTSObject() {
}
