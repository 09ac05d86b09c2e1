/*
 * Takes each plug-in through one realistic sequence of calls and checks what reaches the script
 * and the screen. Activities a plug-in opens are taken from the host with nextStartedActivity,
 * built with Robolectric and answered as the platform would. Dialogs are found with ShadowDialog,
 * and the QR image is decoded back with zxing. Shake readings go through SensorManager's
 * listeners. Callbacks record into local lists or counters, which are asserted once any queued
 * work has run.
 */
package uts.sdk.modules

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.example.bluetoothdoorapp.AppTestBase
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import uts.sdk.modules.YumkerBluetooth.BluetoothEnableActivity
import uts.sdk.modules.yumkerBluetooth.bleManager
import uts.sdk.modules.yumkerBluetooth.isEnableByJs
import uts.sdk.modules.yumkerBluetooth.isSupportedByJs
import uts.sdk.modules.yumkerBluetooth.onRegisterBluetoothStateByJs
import uts.sdk.modules.yumkerBluetooth.openBluetoothByJs
import uts.sdk.modules.yumkerBluetooth.startAdvertisingByJs
import uts.sdk.modules.yumkerBluetooth.stopAdvertisingByJs
import uts.sdk.modules.yumkerBluetooth.tryParseAddressByJs
import uts.sdk.modules.yumkerBluetooth.unRegisterBluetoothStateByJs
import uts.sdk.modules.yumkerDialog.DialogMatchOptionsJSONObject
import uts.sdk.modules.yumkerDialog.DialogOptionsJSONObject
import uts.sdk.modules.yumkerDialog.R
import uts.sdk.modules.yumkerDialog.showDialogByJs
import uts.sdk.modules.yumkerDialog.showMatchDialogByJs
import uts.sdk.modules.yumkerPermission.PermissionActivity
import uts.sdk.modules.yumkerPermission.PermissionOptionsJSONObject
import uts.sdk.modules.yumkerPermission.PermissionResult
import uts.sdk.modules.yumkerPermission.PermissionsItemOptions
import uts.sdk.modules.yumkerPermission.PermissionsItemOptionsJSONObject
import uts.sdk.modules.yumkerPermission.PermissionsOptionsJSONObject
import uts.sdk.modules.yumkerPermission.PermissionsResult
import uts.sdk.modules.yumkerPermission.hasPermissionByJs
import uts.sdk.modules.yumkerPermission.hasPermissionsByJs
import uts.sdk.modules.yumkerPermission.requestPermissionByJs
import uts.sdk.modules.yumkerPermission.requestPermissionsByJs
import uts.sdk.modules.yumkerQrcode.QrCodeOptionsJSONObject
import uts.sdk.modules.yumkerQrcode.generateQRCodeBase64ByJs
import uts.sdk.modules.yumkerShake.initRegisterByJs
import uts.sdk.modules.yumkerShake.onShakeRegisterByJs
import uts.sdk.modules.yumkerShake.shakeSetSensitivityByJs
import uts.sdk.modules.yumkerShake.shakeStateByJs
import uts.sdk.modules.yumkerShake.shakeUnregisterByJs

/**
 * The host example (see README): it plays the uni-app runtime, hands the io.dcloud.uts stand-in
 * a running activity and calls each plug-in's ...ByJs entry points as script would, wrapping the
 * script's callbacks in UTSCallback.
 */
class UniHostExampleTest : AppTestBase() {

    /**
     * Shared with PluginRulesTest, whose tests call startHost first.
     */
    companion object {
        /** What the runtime does before any plug-in runs: hand over its activity. */
        fun startHost(): Activity {
            // setup() takes the activity through create, start and resume, so plug-ins get an
            // activity that is resumed.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // UTSAndroid keeps one activity, so each call replaces the one held before it.
            UTSAndroid.setUniActivity(activity)
            return activity
        }

        /**
         * Shorthand for the Robolectric application, used for broadcasts and system services.
         */
        fun app(): Context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun bluetooth() {
        val host = startHost()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = bleManager.bluetoothAdapter!!
        // With the adapter off, isSupportedByJs is still true because an adapter exists, and
        // isEnableByJs is false.
        shadowOf(adapter).setEnabled(false)
        assertTrue(isSupportedByJs())
        assertFalse(isEnableByJs())

        openBluetoothByJs()
        // openBluetoothByJs starts BluetoothEnableActivity from the host. Building it from that
        // intent lets the test answer its request.
        val enable = Robolectric.buildActivity(BluetoothEnableActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The activity asks the platform with ACTION_REQUEST_ENABLE through
        // startActivityForResult, which this checks.
        val ask = shadowOf(enable).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.action)
        // Plays the user accepting. The activity must then set RESULT_BLUETOOTH_ENABLED and
        // finish.
        shadowOf(enable).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertEquals(BluetoothEnableActivity.RESULT_BLUETOOTH_ENABLED, shadowOf(enable).resultCode)
        assertTrue(enable.isFinishing)
        // receiveResult only delivers the answer and does not turn the shadow adapter on, so the
        // test does that before isEnableByJs.
        shadowOf(adapter).setEnabled(true)
        assertTrue(isEnableByJs())

        val states = mutableListOf<Any?>()
        onRegisterBluetoothStateByJs(UTSCallback { states.add(it[0]) })
        // sendBroadcast only queues delivery, so idle() has to run before the receiver sees the
        // broadcast.
        app().sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF))
        idle()
        unRegisterBluetoothStateByJs()
        app().sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        idle()
        // The callback got 3 for STATE_TURNING_OFF, a code of the plug-in's own and not the
        // platform constant. The STATE_ON broadcast sent after unregistering was not recorded.
        assertEquals(listOf<Any?>(3), states)

        assertTrue(tryParseAddressByJs("0A1B2C3D"))
        startAdvertisingByJs("0A1B2C3D", 0)
        waitFor { frameOnAir(adapter) != null }
        // Script type 0 goes out as command 0x01 in byte 5, matching the first entry of the code
        // table in PluginRulesTest.
        assertEquals(listOf<Byte>(0x55, 0x0a, 0x1b, 0x2c, 0x3d, 0x01), frameOnAir(adapter)!!.take(6))
        stopAdvertisingByJs()
        waitFor { onAir(adapter) == 0 }
    }

    @Test
    fun dialogs() {
        startHost()
        val calls = mutableListOf<String>()
        showDialogByJs(DialogOptionsJSONObject().apply {
            title = "提示"; message = "要开门吗"; confirmText = "开"; dismissText = "不开"
            onConfirm = UTSCallback { calls.add("confirm") }
            onDismiss = UTSCallback { calls.add("dismiss") }
        })
        // getLatestDialog returns the dialog shown most recently, which is the one just opened.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("提示", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("要开门吗", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("不开", dialog.findViewById<TextView>(R.id.btn_dismiss).text.toString())
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirm closes the dialog, and the final list shows it calls onConfirm without also
        // calling onDismiss.
        assertFalse(dialog.isShowing)

        showMatchDialogByJs(DialogMatchOptionsJSONObject().apply {
            onConfirm = UTSCallback { calls.add("matched") }
            onDismiss = UTSCallback { calls.add("cancelled") }
        })
        val match = ShadowDialog.getLatestDialog()
        val icon = match.findViewById<View>(R.id.icon_search)
        // The search icon is animated while the match dialog is open.
        assertNotNull(icon.animation)
        match.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(match.isShowing)
        // Cancel closes the dialog, clears the icon's animation and calls onDismiss, which records
        // "cancelled".
        assertNull(icon.animation)
        assertEquals(listOf("confirm", "cancelled"), calls)
    }

    @Test
    fun permissions() {
        val host = startHost()
        assertFalse(hasPermissionByJs(Manifest.permission.CAMERA))
        val items = UTSArray<PermissionsItemOptionsJSONObject>()
        items.push(PermissionsItemOptionsJSONObject().apply { permission = Manifest.permission.CAMERA; minSdkVersion = 0 })
        items.push(PermissionsItemOptionsJSONObject().apply { permission = Manifest.permission.BLUETOOTH_ADVERTISE; minSdkVersion = 99 })
        // BLUETOOTH_ADVERTISE is not granted, yet it reports true because its minimum level of 99
        // is above the device's. Items out of range count as granted.
        assertEquals(listOf(false, true), hasPermissionsByJs(items))

        var single: PermissionResult? = null
        requestPermissionByJs(PermissionOptionsJSONObject().apply {
            permission = Manifest.permission.CAMERA
            complete = UTSCallback { single = it[0] as PermissionResult }
        })
        val asking = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        asking.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial with no rationale set is reported as do-not-ask-again.
        assertEquals(listOf(false, true), listOf(single!!.granted, single!!.doNotAskAgain))
        // The activity finishes once it has passed the answer on.
        assertTrue(asking.isFinishing)

        var batch: PermissionsResult? = null
        val request = UTSArray<PermissionsItemOptions>()
        request.push(PermissionsItemOptions(Manifest.permission.CAMERA, 0), PermissionsItemOptions(Manifest.permission.ACCESS_FINE_LOCATION, 0))
        requestPermissionsByJs(PermissionsOptionsJSONObject().apply {
            permissions = request
            complete = UTSCallback { batch = it[0] as PermissionsResult }
        })
        val batchAsking = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The rationale is set after the activity is built and still counts, so the activity reads
        // it when the answer comes.
        shadowOf(app().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        batchAsking.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertFalse(batch!!.allGranted)
        assertEquals(listOf(true, false), batch!!.grantedArray)
        // FINE_LOCATION was denied, but a rationale would show, so it is not do-not-ask. CAMERA
        // was granted.
        assertEquals(listOf(false, false), batch!!.doNotAskAgainArray)
        // With no do-not-ask denial, the result code is RESULT_DENIED, not
        // RESULT_DENIED_DO_NOT_ASK.
        assertEquals(PermissionActivity.RESULT_DENIED, shadowOf(batchAsking).resultCode)
    }

    /**
     * NATIVE graphics gives bitmaps real pixels, which the decode below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun qrCode() {
        startHost()
        val result = generateQRCodeBase64ByJs(QrCodeOptionsJSONObject().apply { content = "Door[#]0A1B2C3D"; size = 300 })
        assertEquals(0, result.code)
        assertEquals("生成成功", result.msg)
        // Round trip: base64 to PNG bytes, PNG to bitmap, bitmap to ARGB pixels, then binarised
        // and read by zxing. The decoded text must equal the content passed in.
        val png = Base64.decode(result.content, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        assertEquals("Door[#]0A1B2C3D", QRCodeReader().decode(binary).text)

        val empty = generateQRCodeBase64ByJs(QrCodeOptionsJSONObject().apply { content = ""; size = 300 })
        // Empty content fails with code 1 and no image is checked.
        assertEquals(1, empty.code)
        assertEquals("生成失败", empty.msg)
    }

    @Test
    fun shake() {
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val sensors = app().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The sensor is added before startHost and initRegisterByJs, so the plug-in finds an
        // accelerometer when it registers.
        shadowOf(sensors).addSensor(accelerometer)
        startHost()
        var shakes = 0
        initRegisterByJs()
        onShakeRegisterByJs(UTSCallback { shakes++ })
        shakeSetSensitivityByJs(1)
        assertTrue(shakeStateByJs().isListening)
        // A magnitude of 21 m/s², about 11 over gravity. It counts at level 1 and, further down,
        // does not count at level 0.
        val reading = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, 21f)).build()
        shadowOf(sensors).sendSensorEventToListeners(reading)
        shadowOf(sensors).sendSensorEventToListeners(reading)
        // Two readings back to back count once, so a second reading too soon after a shake is
        // ignored.
        assertEquals(1, shakes)
        // Real time has to pass before the next reading counts. Thread.sleep is used for that, not
        // idleFor.
        Thread.sleep(550)
        shadowOf(sensors).sendSensorEventToListeners(reading)
        assertEquals(2, shakes)

        shakeSetSensitivityByJs(0)
        Thread.sleep(550)
        // At level 0 the same reading no longer counts, even after the gap.
        shadowOf(sensors).sendSensorEventToListeners(reading)
        assertEquals(2, shakes)
        shakeUnregisterByJs()
        assertFalse(shakeStateByJs().isListening)
        // Unregistering must also remove the listener from SensorManager, not only clear the
        // plug-in's listening state.
        assertTrue(shadowOf(sensors).listeners.isEmpty())
    }
}
