/*
 * Turns QrCodeOptions into a QrCodeResult by calling QRCodeGenerator. A non-empty Base64 string
 * maps to code 0 and an empty one to code 1, each with its message from QrCodeErrors; the ByJs
 * variant first copies the JSON fields into QrCodeOptions.
 */
package uts.sdk.modules.yumkerQrcode

import io.dcloud.uts.Map
import io.dcloud.uts._uA

val QrCodeErrors: Map<Number, String> = Map<Number, String>(_uA(
    _uA(0, "生成成功"),
    _uA(1, "生成失败")
))
val generateQRCodeBase64 = fun(options: QrCodeOptions): QrCodeResult {
    val base64Str = QRCodeGenerator.generateQRCodeBase64(options.content, options.size as Int) ?: ""
    // QRCodeGenerator returns an empty string when the content is empty or when encoding throws
    // WriterException, and null when anything else throws; all of these become code 1.
    if (base64Str != "") {
        return QrCodeResult(content = base64Str, code = 0, msg = QrCodeErrors.get(0) as String)
    }
    return QrCodeResult(content = base64Str, code = 1, msg = QrCodeErrors.get(1) as String)
}
fun generateQRCodeBase64ByJs(param: QrCodeOptionsJSONObject): QrCodeResult {
    return generateQRCodeBase64(
        QrCodeOptions(content = param.content, size = param.size)
    )
}
