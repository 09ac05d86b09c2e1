/*
 * Gives every test a fresh process state, plus helpers that launch the home screen with stored
 * doors, switch Bluetooth on and watch what the shadow advertiser has on air. Tests drive the main
 * looper by hand through idle, idleFor and waitFor, while advertising runs on background tasks, so
 * checks on the air wait with waitFor.
 */
package com.example.bluetoothdoorapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.os.Looper;
import android.os.ParcelUuid;

import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;
import com.example.bluetoothdoorapp.service.ShakeService;
import com.example.bluetoothdoorapp.utils.BluetoothAdapterUtil;
import com.example.bluetoothdoorapp.utils.BluetoothDeviceUtil;
import com.example.bluetoothdoorapp.utils.MediaUtil;
import com.example.bluetoothdoorapp.utils.SharedPreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a new Application, but the app's singletons live on in the sandbox between
 * tests; they are cleared here so that every test starts as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetProcessState() throws Exception {
        setStatic(BluetoothAdapterUtil.class, "bluetoothAdapterUtil", null);
        // Nulls the static singletons so that the next getInstance builds them against this test's
        // Application and not a previous one.
        setStatic(SharedPreferenceUtil.class, "instance", null);
        setStatic(MediaUtil.class, "mp", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ShakeService.class, "canrun", true);
        App.cleanAppBean();
        App.onSearch = false;
        // The App's static flags go back to their starting values.
        App.Run = false;
        // MediaPlayer shadows need media info for each source; here every source gets a 100 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Works on private static fields by name, so renaming such a field in the app breaks the tests
     * at this point.
     */
    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Launches the app as the launcher does, consent already given. */
    protected static MainActivity launch(BluetoothDevice... devices) {
        // Consent is stored as already given so the consent dialog stays hidden, and the doors are
        // saved before the activity reads them.
        SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putString("umeng", "1");
        for (BluetoothDevice device : devices) {
            App.add(device, RuntimeEnvironment.getApplication());
        }
        // setup runs create, start, post-create, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static BluetoothDevice device(String name, String address, int checked, int share) {
        BluetoothDevice device = new BluetoothDevice(name, address);
        device.setChecked(checked);
        device.setShare(share);
        return device;
    }

    protected static BluetoothAdapter bluetoothOn() {
        // Both permissions are granted before the adapter is switched on, so advertising and
        // connecting are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Frames on air now: started and not yet stopped. */
    protected static int onAir(BluetoothAdapter adapter) {
        return ((ShadowBluetoothLeAdvertiser) Shadow.extract(adapter.getBluetoothLeAdvertiser())).getAdvertisementRequestCount();
    }

    /** The frame on air now, or null while none is. */
    protected static byte[] frameOnAir(BluetoothAdapter adapter) {
        ShadowBluetoothLeAdvertiser advertiser = Shadow.extract(adapter.getBluetoothLeAdvertiser());
        AdvertiseData data = advertiser.getLastAdvertisingData();
        // The last data stays recorded after a stop, so the request count decides whether anything
        // is still on air.
        if (advertiser.getAdvertisementRequestCount() == 0 || data == null) {
            return null;
        }
        // The frame is the service data stored under the app's UUID; this gives null when that key
        // is absent.
        return data.getServiceData().get(ParcelUuid.fromString(BluetoothDeviceUtil.UUID));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due now, then lets the given time pass. */
    protected static void idleFor(long millis) {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; background tasks run meanwhile. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms sleep come to about 5 s, matching the failure message.
        for (int i = 0; i < 250; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met within 5 s");
    }
}
