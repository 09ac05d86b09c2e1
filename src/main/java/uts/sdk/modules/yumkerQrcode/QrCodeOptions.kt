/*
 * Input that holds the text to encode and a size that is later cast to Int as the pixel side
 * length.
 */
package uts.sdk.modules.yumkerQrcode

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class QrCodeOptions (
    public @JsonNotNull var content: String, 
    public @JsonNotNull var size: Number
) : UTSObject() {
}
