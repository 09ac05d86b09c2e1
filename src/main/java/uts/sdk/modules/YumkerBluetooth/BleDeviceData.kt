/*
 * Builds the 8-byte frame to broadcast: a fixed lead byte ASC, the device address decoded from
 * hex, a one-byte type, random filler, and a final additive checksum. Callers set the type with
 * the chained type() and then call init(). init() fills and returns the instance's own array, so a
 * second call overwrites the bytes returned earlier. tryParse and hexStringToBytes let callers
 * check and decode an address beforehand.
 */
package uts.sdk.modules.YumkerBluetooth

import android.util.Log
import java.security.SecureRandom

/**
 * BLE设备数据处理类
 * 用于处理BLE设备数据，包括地址解析和数据包生成
 */
class BleDeviceData constructor(private val address: String) {

    private var type: Byte = 0
    private var data: ByteArray = ByteArray(8)

    /**
     * 设置设备数据类型
     */
    fun type(type: Byte): BleDeviceData {
        this.type = type
        return this
    }

    /**
     * 初始化并生成最终数据包
     */
    fun init(): ByteArray {
        data[0] = ASC
        val addressBytes: ByteArray = hexStringToBytes(address)
        var i = 1
        // With a 4-byte address, the size tryParse accepts, the layout is: index 0 lead, 1–4
        // address, 5 type, 6 random, 7 checksum. More than 5 address bytes overrun the 8-byte
        // array.
        for (b: Byte in addressBytes) {
            data[i++] = b
        }
        data[i++] = type
        while (i <= this.data.size - 2) {
            this.data[i] = rand()
            i++
        }
        this.data[this.data.size - 1] = 0
        // 最后一个字节为前面所有字节之和（校验和）
        for (i2 in 0..<data.size - 1) {
            // The sum wraps modulo 256 through toByte(): bytes totalling 0x1A3 leave 0xA3.
            this.data[this.data.size - 1] = (this.data[this.data.size - 1] + this.data[i2]).toByte()
        }

        Log.e(TAG,bytesToString16(data).uppercase())

        return this.data
    }

    /**
     * 生成随机字节（使用SecureRandom确保安全性）
     */
    private fun rand(): Byte {
        // nextInt(255) yields 0..254, so a filler byte is never 0xFF.
        return secureRandom.nextInt(255).toByte()
    }

    /**
     * 将字节数组转换为十六进制字符串（用于日志输出）
     */
    private fun bytesToString16(b: ByteArray): String {
        val sb = StringBuilder()
        for (k in b.indices) {
            sb.append(String.format(" %02x ", b[k]))
        }
        return sb.toString()
    }

    companion object {
        private const val TAG = "BleDeviceData"
        private const val ASC: Byte = 0x55

        // 使用SecureRandom生成更安全的随机数
        private val secureRandom = SecureRandom()

        /**
         * 判断地址是否合法
         */
        fun tryParse(address: String): Boolean {
            val bytes: ByteArray
            try {
                bytes = hexStringToBytes(address)
            } catch (e: Exception) {
                Log.e(TAG, "地址转换失败")
                return false
            }
            // hexStringToBytes keeps length/2 bytes and does not reject non-hex characters, so the
            // address must also be all hex digits: "0A1B2C3D" passes, "0A1B2C3G" does not.
            return bytes.size == 4 && address.uppercase().all { it in "0123456789ABCDEF" }
        }

        /**
         * 十六进制字符串地址转字节
         */
        fun hexStringToBytes(hexString: String): ByteArray {
            val hexDigits = "0123456789ABCDEF"
            val upperCase = hexString.uppercase()
            val length = upperCase.length / 2
            val hexChars = upperCase.toCharArray()
            val bytes = ByteArray(length)
            var i = 0
            while (i < length) {
                val pos = i * 2
                // A character outside 0-9/A-F gives indexOf -1 rather than throwing, and an odd
                // trailing character is dropped.
                bytes[i] = ((hexDigits.indexOf(hexChars[pos]) shl 4) or hexDigits.indexOf(hexChars[pos + 1])).toByte()
                i++
            }
            return bytes
        }
    }
}
