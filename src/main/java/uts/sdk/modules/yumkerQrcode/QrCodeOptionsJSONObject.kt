/*
 * JSON-shaped input whose lateinit fields generateQRCodeBase64ByJs copies into QrCodeOptions.
 */
package uts.sdk.modules.yumkerQrcode

import io.dcloud.uts.UTSJSONObject

open class QrCodeOptionsJSONObject : UTSJSONObject() {
    lateinit var content: String

    lateinit var size: Number
}
