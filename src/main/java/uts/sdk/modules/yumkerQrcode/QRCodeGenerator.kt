/*
 * Encodes a string into a square QR code with ZXing, paints the module matrix into an ARGB_8888
 * Bitmap, compresses it to PNG and returns the PNG bytes as Base64. generateQRCodeBase64 runs
 * generateQRCodeBitmap and then bitmapToBase64, which turns a null bitmap into an empty string.
 */
package uts.sdk.modules.yumkerQrcode

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.util.HashMap

/**
 * 二维码生成工具类
 */
object QRCodeGenerator {
    // 默认二维码尺寸
    private const val DEFAULT_SIZE = 500
    
    // 二维码颜色
    private const val BLACK = Color.BLACK
    private const val WHITE = Color.WHITE
    
    /**
     * 生成二维码Base64编码
     * @param content 二维码内容
     * @param size 二维码尺寸，默认500
     * @return Base64编码的二维码图片
     */
    fun generateQRCodeBase64(content: String, size: Int = DEFAULT_SIZE): String? {
        // Any other exception from either stage is printed and yields null instead of propagating.
        return try {
            val bitmap = generateQRCodeBitmap(content, size)
            bitmapToBase64(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 生成二维码Bitmap
     * @param content 二维码内容
     * @param size 二维码尺寸
     * @return 二维码Bitmap
     */
    fun generateQRCodeBitmap(content: String, size: Int = DEFAULT_SIZE): Bitmap? {
        // Empty content produces no bitmap, which bitmapToBase64 then reports as an empty string.
        if (content.isEmpty()) {
            return null
        }
        
        try {
            val hints = HashMap<EncodeHintType, Any>().apply {
                put(EncodeHintType.CHARACTER_SET, "UTF-8")
                // A margin of 1 keeps the white quiet zone narrow, so the symbol fills more of the
                // size-by-size image.
                put(EncodeHintType.MARGIN, 1)
            }
            
            val writer = QRCodeWriter()
            // QRCodeWriter scales the modules to the requested width and height, so the loop below
            // reads the matrix pixel by pixel.
            val bitMatrix: BitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    // Pixel (x, y) goes at index y * size + x, which matches the stride of size
                    // passed to setPixels.
                    pixels[y * size + x] = if (bitMatrix.get(x, y)) BLACK else WHITE
                }
            }
            
            return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, size, 0, 0, size, size)
            }
        } catch (e: WriterException) {
            e.printStackTrace()
            return null
        }
    }
    
    /**
     * 将Bitmap转换为Base64编码
     * @param bitmap 二维码Bitmap
     * @return Base64编码的图片
     */
    private fun bitmapToBase64(bitmap: Bitmap?): String {
        if (bitmap == null) {
            return ""
        }
        
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        val bytes = byteArrayOutputStream.toByteArray()
        // NO_WRAP keeps the Base64 output on one line with no newline characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
