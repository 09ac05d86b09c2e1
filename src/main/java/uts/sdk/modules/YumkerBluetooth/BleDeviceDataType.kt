/*
 * Named Byte codes that fit the type slot set through BleDeviceData.type(), covering movement,
 * lock, video, sensitivity, door type, sensor and status actions.
 */
package uts.sdk.modules.YumkerBluetooth

object BleDeviceDataType {
    const val UP:Byte = 1
    const val DOWN:Byte = 2
    const val LOCK:Byte = 3
    const val STOP:Byte = 4
    const val VIDEOOPEN:Byte = 5
    const val VIDEOCLOSE:Byte = 6
    const val ONDOWN:Byte = 7
    const val ONBACK:Byte = 8

    // 观察速度_上升--增加速度
    const val UpSensitivityUp:Byte = 9
    // 观察速度_上升--减少速度
    const val UpSensitivityDown:Byte = 16

    // 观察速度_下降--增加速度
    const val DownSensitivityUp:Byte = 17
    // 观察速度_下降--减少速度
    const val DownSensitivityDown:Byte = 18

    // A类玻璃门
    const val GlassDoorType_A:Byte = 34
    // B类玻璃门
    const val GlassDoorType_B:Byte = 35
    // C类玻璃门
    const val GlassDoorType_C:Byte = 36

    // 触发各传感器 A
    const val SensitiveType_A:Byte = 25
    // 触发各传感器 B
    const val SensitiveType_B:Byte = 32
    // 触发各传感器 C
    const val SensitiveType_C:Byte = 33

    // 刷新设备状态
    const val MATCH:Byte = 21

    // 手机晃动
    const val SHAKE:Byte = 22
}
