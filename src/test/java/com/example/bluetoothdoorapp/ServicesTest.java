/*
 * Robolectric tests for the background side of the app: shake detection, the two services that
 * restart each other, and the screen and Bluetooth broadcast receivers. The shake tests store a
 * shake level and add a fake accelerometer. They then launch the main screen with one checked
 * door, start TimeRunService by hand with the intent the screen queued, and feed readings at
 * wall-clock pace. A result shows up as the frame that frameOnAir reports for the adapter. The
 * receiver tests read results from the static flags on App and from events collected off the
 * default EventBus.
 */
package com.example.bluetoothdoorapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.example.bluetoothdoorapp.base.entry.AppBean;
import com.example.bluetoothdoorapp.base.entry.BlueDeviceMessage;
import com.example.bluetoothdoorapp.base.entry.BluRxBean;
import com.example.bluetoothdoorapp.receivers.AlarmReceiver;
import com.example.bluetoothdoorapp.service.LocalService;
import com.example.bluetoothdoorapp.service.TimeRunService;
import com.example.bluetoothdoorapp.utils.MediaUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

public class ServicesTest extends AppTestBase {

    /**
     * Subscriber for the default EventBus that keeps every posted BluRxBean in arrival order; a
     * test must register it before sending the broadcasts it wants to see.
     */
    public static class Events {
        final List<BluRxBean> received = new ArrayList<>();

        @Subscribe
        public void on(BluRxBean event) {
            received.add(event);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Launches the app with one checked door at the given shake level and starts the service it asks
     * for, twice, as a second launch of the screen does.
     */
    private static Sensor startWithShakeLevel(int level) {
        // The level goes into the stored AppBean before launch, so anything that reads it at
        // start-up already sees the new value.
        AppBean appBean = new AppBean();
        appBean.setShakeType(level);
        App.SaveAppBean(app(), appBean);
        // The sensor is added before launch so that a listener registered during start-up can find
        // it; the first test checks that exactly one listener ends up registered.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        MainActivity activity = launch(device("门A", "0a1b2c3d", 1, 0));
        // Robolectric only records started services, so the intent the screen queued is taken from
        // the application shadow and run here by hand, with start ids 1 and 2.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(TimeRunService.class, service).create().startCommand(0, 1).startCommand(0, 2);
        return accelerometer;
    }

    /**
     * Readings 150 ms or a little more apart (ShakeService times them by the wall clock) that swing
     * by 40 m/s² each: a speed of at most 2667 by its measure, so over level 1's 1200 (while they
     * stay under 333 ms apart) and never over level 3's 2800.
     */
    private static void shake(Sensor accelerometer, int readings) throws InterruptedException {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < readings; i++) {
            Thread.sleep(150);
            idle();
            // x alternates 0, 40, 0, … so every reading after the first differs by 40 from the one
            // before; a batch of n readings holds n − 1 swings.
            float x = i % 2 == 0 ? 0 : 40;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0, 0}).build());
        }
    }

    private static void assertNothingOnAir(BluetoothAdapter adapter) throws InterruptedException {
        // The sleep and idle give any send set off by the last reading time to appear before the
        // check that nothing is on air.
        Thread.sleep(300);
        idle();
        assertNull(frameOnAir(adapter));
    }

    @Test
    public void threeFastReadingsSendTheShakeFrameVibrateAndStop() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        Sensor accelerometer = startWithShakeLevel(1);
        // Only one listener, although the service was started twice; the second start must not
        // register again.
        assertEquals(1, shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).getListeners().size());
        // Three readings give only two swings, which must send nothing. The 300 ms pause then puts
        // the next batch's first reading over 333 ms after the last one, and that reading repeats
        // x = 0. The second batch therefore adds three fresh fast swings, and these trigger the
        // send.
        shake(accelerometer, 3);
        assertNothingOnAir(adapter);
        shake(accelerometer, 4);
        waitFor(() -> frameOnAir(adapter) != null);
        // Byte 5 of a frame is its type byte, following the layout checked in DeviceRulesTest.
        assertEquals(0x16, frameOnAir(adapter)[5]);
        assertArrayEquals(new long[]{100, 200}, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
        assertEquals(R.raw.shake_sound, shadowOf((MediaPlayer) getStatic(MediaUtil.class, "mp")).getSourceResId());
        // After 500 ms of scheduler time the send has ended and nothing is left on air.
        idleFor(500);
        waitFor(() -> onAir(adapter) == 0);
    }

    @Test
    public void aHigherLevelOrLevelOffIgnoresTheSameShake() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        // Each call relaunches with a new level; the same readings stay under level 3's threshold,
        // and level 0 sends nothing at all.
        shake(startWithShakeLevel(3), 6);
        assertNothingOnAir(adapter);
        shake(startWithShakeLevel(0), 6);
        assertNothingOnAir(adapter);
    }

    @Test
    public void screenOffIgnoresShaking() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        Sensor accelerometer = startWithShakeLevel(1);
        // The screen-off broadcast is delivered before any reading, so every reading arrives while
        // the screen counts as off.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        shake(accelerometer, 6);
        assertNothingOnAir(adapter);
    }

    @Test
    public void servicesRestartEachOtherAndTheAlarmStartsTheTimer() {
        // Both services are alive when one is destroyed; destroying either one queues a start of
        // that same service, and each assertion reads the oldest queued start.
        ServiceController<TimeRunService> timeRun = Robolectric.buildService(TimeRunService.class).create();
        Robolectric.buildService(LocalService.class).create();
        timeRun.destroy();
        idle();
        assertEquals(TimeRunService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        Robolectric.buildService(TimeRunService.class).create();
        ServiceController<LocalService> local = Robolectric.buildService(LocalService.class).create();
        local.destroy();
        idle();
        assertEquals(LocalService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Called directly with an empty intent, the receiver still starts TimeRunService.
        new AlarmReceiver().onReceive(app(), new Intent());
        assertEquals(TimeRunService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenReceiverFollowsTheScreen() {
        // Launching sets App.Run; the screen broadcasts then switch it off and back on.
        launch();
        assertTrue(App.Run);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(App.Run);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertTrue(App.Run);
    }

    @Test
    public void bluetoothReceiverPostsEventsWhileSearchingAndAnswersPairing() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // A device-found broadcast sent while no search is running posts nothing.
        android.bluetooth.BluetoothDevice device = bluetoothOn().getRemoteDevice("00:11:22:33:44:55");
        app().sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertTrue(events.received.isEmpty());

        // With App.onSearch set, each of the four broadcasts posts one event, in the order sent.
        App.onSearch = true;
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app().sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        app().sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertEquals(4, events.received.size());
        assertEquals(BlueDeviceMessage.FindStart, events.received.get(0).getId());
        assertEquals(BlueDeviceMessage.FindDevice, events.received.get(1).getId());
        assertEquals(device, events.received.get(1).getBluetoothDevice());
        assertEquals(BlueDeviceMessage.FindDeviceIsFinished, events.received.get(2).getId());
        assertEquals(BlueDeviceMessage.DeviceConnectionSuccess, events.received.get(3).getId());
        // The pairing request is answered with the fixed PIN 000000, in addition to posting the
        // connection event.
        assertEquals("000000", new String(shadowOf(device).getPin()));
    }
}
