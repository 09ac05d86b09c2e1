/*
 * Output of QR generation: Base64 PNG text or an empty string, code 0 or 1, and the matching
 * message from QrCodeErrors.
 */
package uts.sdk.modules.yumkerQrcode

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class QrCodeResult (
    public @JsonNotNull var content: String, 
    public @JsonNotNull var code: Number, 
    public @JsonNotNull var msg: String
) : UTSObject() {
}
