/*
 * Tests the rules the Bluetooth, permission and shake plug-ins keep, mostly through their ...ByJs
 * entry points after UniHostExampleTest.startHost has handed UTSAndroid an activity. The Bluetooth
 * tests grant the advertising permissions and switch the shadow adapter on. They then start and
 * stop advertising while stepping the clock with idle, idleFor and waitFor, and check the frame
 * that frameOnAir reports and the value onAir gives. The permission tests build PermissionActivity
 * from the intent the host last started and answer it with onRequestPermissionsResult. They then
 * check what reached the script's complete callback. The shake test calls ShakeDetector directly
 * with built sensor events.
 */
package uts.sdk.modules

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import com.example.bluetoothdoorapp.AppTestBase
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor
import uts.sdk.modules.YumkerBluetooth.BleAdvertiser
import uts.sdk.modules.YumkerBluetooth.BleDeviceData
import uts.sdk.modules.yumkerBluetooth.bleManager
import uts.sdk.modules.yumkerBluetooth.startAdvertisingByJs
import uts.sdk.modules.yumkerBluetooth.stopAdvertisingByJs
import uts.sdk.modules.yumkerPermission.PermissionActivity
import uts.sdk.modules.yumkerPermission.PermissionOptionsJSONObject
import uts.sdk.modules.yumkerPermission.PermissionResult
import uts.sdk.modules.yumkerPermission.PermissionsItemOptions
import uts.sdk.modules.yumkerPermission.PermissionsOptionsJSONObject
import uts.sdk.modules.yumkerPermission.PermissionsResult
import uts.sdk.modules.yumkerPermission.requestPermissionByJs
import uts.sdk.modules.yumkerPermission.requestPermissionsByJs
import uts.sdk.modules.yumkerShake.ShakeDetector

class PluginRulesTest : AppTestBase() {

    /**
     * Grants both Bluetooth permissions to the application and enables the adapter that bleManager
     * holds, and `also` hands that same adapter back to the caller. The !! throws at once if
     * bleManager has no adapter, so a test fails there and not later in a null check.
     */
    private fun bluetoothOnForPlugins() = bleManager.bluetoothAdapter!!.also {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(it).setEnabled(true)
    }

    @Test
    fun frameIsLeadAddressTypeRandomAndChecksum() {
        // The test name treats byte 6 as random, so the frame is built 50 times to give many
        // values a chance to be 0xFF. The fixed bytes and the checksum must hold on every build.
        repeat(50) {
            // Layout: lead 0x55, the four bytes parsed from the hex address, then the type byte.
            // Here that is 0x55, 0x0a, 0x1b, 0x2c, 0x3d, 0x16.
            val frame = BleDeviceData("0a1b2c3d").type(0x16).init()
            assertEquals(listOf<Byte>(0x55, 0x0a, 0x1b, 0x2c, 0x3d, 0x16), frame.take(6))
            assertTrue(frame[6] != 0xFF.toByte())
            // The checksum is the sum of bytes 0 to 6 cut to its low eight bits. For example,
            // 85+10+27+44+61+22 = 249, and with byte 6 at 0x10 the sum is 265, so byte 7 is 0x09.
            assertEquals(frame.take(7).sum().toByte(), frame[7])
        }
        // A nine-character string passes, so tryParse does not demand exactly eight digits. Six
        // digits fail, and so does a non-hex digit (G).
        assertTrue(BleDeviceData.tryParse("0A1B2C3D9"))
        assertFalse(BleDeviceData.tryParse("0A1B2C"))
        assertFalse(BleDeviceData.tryParse("0A1B2C3G"))
    }

    @Test
    fun scriptTypesMapToTheirCommandCodes() {
        UniHostExampleTest.startHost()
        val adapter = bluetoothOnForPlugins()
        // Script type N expects codes[N]; for example, type 10 gives 9. The zip adds one pair past
        // the list: type 25, out of range, must give 21, the same code as type 8.
        val codes = listOf(1, 2, 3, 4, 5, 6, 7, 8, 21, 22, 9, 16, 17, 18, 25, 32, 33, 34, 35, 36)
        for ((type, code) in (codes.indices + 25).zip(codes + 21)) {
            startAdvertisingByJs("0A1B2C3D", type)
            // The previous frame stays recorded until the new one is, so wait for this type's code.
            waitFor { frameOnAir(adapter)?.get(5) == code.toByte() }
            // Each type is stopped and must leave the air fully before the next starts, so one
            // type's frame is never read as the next one's.
            stopAdvertisingByJs()
            waitFor { onAir(adapter) == 0 }
        }
    }

    /** Steps the clock 10 ms at a time for up to a second: does the frame go off air and come back? */
    private fun cycles(adapter: BluetoothAdapter): Boolean {
        var wentOff = false
        repeat(100) {
            idleFor(10)
            // Only an off reading followed later by an on reading counts. A frame that stays on,
            // or stays off, for all 100 steps gives false.
            if (onAir(adapter) == 0) wentOff = true else if (wentOff) return true
        }
        return false
    }

    @Test
    fun olderReleasesCycleTheAdvertisementOthersKeepItOn() {
        UniHostExampleTest.startHost()
        val adapter = bluetoothOnForPlugins()
        // Each row is release, manufacturer and whether the advertisement cycles. Only release 10
        // cycles. Releases 8.1.0 and 12 share its manufacturer but stay on, and release 11 is
        // tried with another manufacturer.
        for ((release, manufacturer, cycling) in listOf(Triple("10", "Google", true), Triple("8.1.0", "Google", false),
                Triple("11", "Xiaomi", false), Triple("12", "Google", false))) {
            // ShadowBuild sets Build.VERSION.RELEASE and Build.MANUFACTURER for the rest of the
            // run, so each row overrides the previous one.
            ShadowBuild.setVersionRelease(release)
            ShadowBuild.setManufacturer(manufacturer)
            startAdvertisingByJs("0A1B2C3D", 1)
            waitFor { frameOnAir(adapter) != null }
            // The message names the row, so a failure shows which release and manufacturer broke
            // the rule.
            assertEquals("release $release by $manufacturer", cycling, cycles(adapter))
            if (cycling) {
                // Stop between two bursts, while the next start waits.
                while (onAir(adapter) != 0) idleFor(10)
            } else {
                // The single advertisement lasts until it is stopped.
                idleFor(10_000)
                // Ten seconds of clock later the advertiser still reports that it is advertising,
                // so nothing on a timer ends a non-cycling advertisement.
                assertTrue(BleAdvertiser.getInstance(null).isAdvertising())
            }
            stopAdvertisingByJs()
            // After the stop, no burst may come back within the second that cycles watches, and
            // nothing may be on air at the end.
            assertFalse(cycles(adapter))
            assertEquals(0, onAir(adapter))
        }
    }

    @Test
    fun aStopTakesEvenAnUnconfirmedStartOffAir() {
        UniHostExampleTest.startHost()
        val adapter = bluetoothOnForPlugins()
        startAdvertisingByJs("0A1B2C3D", 0)
        // The stop comes with no idle after the start, before any platform callback can run. It
        // must still leave nothing on air 300 ms later.
        stopAdvertisingByJs()
        idleFor(300)
        assertEquals(0, onAir(adapter))

        // A second start before the platform has confirmed the first.
        val advertiser = BleAdvertiser.getInstance(null)
        advertiser.startAdvertising(BleDeviceData("0A1B2C3D").type(1).init())
        // A second start follows the first with no idle between them. Whatever the advertiser does
        // with the pair, the later stop must take all of it off air.
        advertiser.startAdvertising(BleDeviceData("0A1B2C3D").type(2).init())
        idle()
        advertiser.stopAdvertising()
        idleFor(300)
        assertEquals(0, onAir(adapter))
    }

    @Test
    fun theAdvertiserTakesANewStartAfterATimedAdvertisementEnds() {
        UniHostExampleTest.startHost()
        val adapter = bluetoothOnForPlugins()
        val advertiser = BleAdvertiser.getInstance(null)
        // The 150 ms idle below runs past this timeout of 100, so the first advertisement has
        // ended by the time of the second start.
        advertiser.setTimeout(100)
        advertiser.startAdvertising(BleDeviceData("0A1B2C3D").type(1).init())
        idleFor(150)
        // The platform ends the advertisement at its timeout without a callback; Robolectric does
        // not, so the test plays that part.
        val callback = BleAdvertiser::class.java.getDeclaredField("advertiseCallback").apply { isAccessible = true }.get(advertiser)
        adapter.bluetoothLeAdvertiser.stopAdvertising(callback as AdvertiseCallback)
        advertiser.setTimeout(0)
        advertiser.startAdvertising(BleDeviceData("0A1B2C3D").type(2).init())
        // Byte 5 equal to 2 proves the second frame went on air, and not a frame left over from
        // the first start.
        waitFor { frameOnAir(adapter)?.get(5) == 2.toByte() }
        advertiser.stopAdvertising()
        idle()
        assertEquals(0, onAir(adapter))
    }

    @Test
    fun singleRequestReportsEachOutcome() {
        val host = UniHostExampleTest.startHost()
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Each row is the user's answer, whether a rationale would be shown, and the expected
        // [granted, doNotAskAgain]. A denial with no rationale is the only case that sets
        // doNotAskAgain.
        for ((answer, rationale, expected) in listOf(
            Triple(PackageManager.PERMISSION_GRANTED, true, listOf(true, false)),
            Triple(PackageManager.PERMISSION_DENIED, true, listOf(false, false)),
            Triple(PackageManager.PERMISSION_DENIED, false, listOf(false, true)))) {
            var result: PermissionResult? = null
            requestPermissionByJs(PermissionOptionsJSONObject().apply {
                permission = Manifest.permission.CAMERA
                complete = UTSCallback { result = it[0] as PermissionResult }
            })
            // The rationale is set after the request but before the answer, and it still decides
            // the outcome, so the activity reads it when the answer arrives.
            pm.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale)
            // nextStartedActivity takes the intent the plug-in started from the host. Building
            // PermissionActivity from it gives the activity the request's extras.
            val asking = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            asking.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(answer))
            // No idle comes between the answer and this check, so complete must have run inside
            // onRequestPermissionsResult.
            assertEquals(expected, listOf(result!!.granted, result!!.doNotAskAgain))
        }
        // A request the user cancels comes back with empty arrays.
        var cancelled: PermissionResult? = null
        requestPermissionByJs(PermissionOptionsJSONObject().apply {
            permission = Manifest.permission.CAMERA
            complete = UTSCallback { cancelled = it[0] as PermissionResult }
        })
        Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            .onRequestPermissionsResult(1001, arrayOf(), intArrayOf())
        assertFalse(cancelled!!.granted)
    }

    @Test
    fun batchResultsSpreadOverAutoGrantedPositions() {
        val host = UniHostExampleTest.startHost()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        var result: PermissionsResult? = null
        val request = UTSArray<PermissionsItemOptions>()
        // Already granted, from API level 33 (this is 35), from 99, and without a limit.
        request.push(PermissionsItemOptions(Manifest.permission.BLUETOOTH_CONNECT, 0),
            PermissionsItemOptions(Manifest.permission.CAMERA, 33),
            PermissionsItemOptions(Manifest.permission.BLUETOOTH_SCAN, 99),
            PermissionsItemOptions(Manifest.permission.ACCESS_FINE_LOCATION, 0))
        requestPermissionsByJs(PermissionsOptionsJSONObject().apply {
            permissions = request
            complete = UTSCallback { result = it[0] as PermissionsResult }
        })
        val asking = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Only CAMERA and ACCESS_FINE_LOCATION are asked for. BLUETOOTH_CONNECT is already
        // granted, and BLUETOOTH_SCAN's level of 99 is above the device's.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(asking).lastRequestedPermission.requestedPermissions.toList())
        asking.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertFalse(result!!.allGranted)
        // The two answers go back to their own positions, 1 and 3, while the positions that were
        // never asked, 0 and 2, count as granted. So [T, F, T, T] comes from CAMERA denied and
        // FINE_LOCATION granted.
        assertEquals(listOf(true, false, true, true), result!!.grantedArray)
        // CAMERA was denied and no rationale was set for it, so its position alone is
        // do-not-ask-again.
        assertEquals(listOf(false, true, false, false), result!!.doNotAskAgainArray)
        // A single do-not-ask denial in the batch makes the activity finish with
        // RESULT_DENIED_DO_NOT_ASK.
        assertEquals(PermissionActivity.RESULT_DENIED_DO_NOT_ASK, shadowOf(asking).resultCode)
    }

    @Test
    fun shakeFiresOnlyOverTheLevelsThreshold() {
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val sensors = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The accelerometer must be added to the SensorManager before ShakeDetector is made, so
        // that the detector can find one.
        shadowOf(sensors).addSensor(accelerometer)
        val detector = ShakeDetector(RuntimeEnvironment.getApplication())
        var shakes = 0
        detector.register { shakes++ }
        // |a| = 30 m/s², 20 over gravity: over MEDIUM's 15, under HEAVY's 25.
        val reading = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, 30f)).build()
        detector.setSensitivity(ShakeDetector.SensitivityLevel.HEAVY)
        // onSensorChanged is called directly, without SensorManager, so the reading reaches only
        // this detector.
        detector.onSensorChanged(reading)
        assertEquals(0, shakes)
        detector.setSensitivity(ShakeDetector.SensitivityLevel.MEDIUM)
        detector.onSensorChanged(reading)
        // The same reading that HEAVY ignored crosses MEDIUM's lower threshold and counts once.
        assertEquals(1, shakes)
    }
}
