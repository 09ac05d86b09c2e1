/*
 * Drives the device settings screen from the home screen. Each menu pick or sensitivity press must
 * put one command frame on air, show a loading dialog until the send ends and store the new value,
 * which a reopened screen then shows. Further tests check that the screen closes when rebuilt with
 * no device and that a shared door cannot open it.
 */
package com.example.bluetoothdoorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;
import com.example.bluetoothdoorapp.view.activity.DeviceSettingActivity;
import com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu.BottomMenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DeviceSettingActivityTest extends AppTestBase {

    /**
     * Clicks the home settings button and builds the settings screen from the very intent the home
     * screen started, so its extras reach the new activity.
     */
    private static DeviceSettingActivity openSettings(MainActivity home) {
        home.findViewById(R.id.btn_setting).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceSettingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceSettingActivity.class, started).setup().get();
    }

    /**
     * Reads the doors back from storage, so the asserts see what was saved and not the screen's
     * own copy.
     */
    private static BluetoothDevice stored() {
        return App.initDevice(RuntimeEnvironment.getApplication()).get(0);
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends one setting and checks its frame, its loading dialog and the stop that follows. */
    private static void send(BluetoothAdapter adapter, Runnable pick, byte type) throws Exception {
        pick.run();
        // Byte 5 of the frame holds the command type; waitFor is needed because a background task
        // puts the frame on air.
        waitFor(() -> frameOnAir(adapter) != null && frameOnAir(adapter)[5] == type);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // After 2500 ms of looper time the loading dialog must be gone, and the air must then
        // empty.
        idleFor(2500);
        assertFalse(loading.isShowing());
        waitFor(() -> onAir(adapter) == 0);
    }

    private static Runnable menuPick(DeviceSettingActivity activity, int row, int item) {
        return () -> {
            activity.findViewById(row).performClick();
            // The platform fragment commit is asynchronous; executing it now creates the menu
            // view, so its rows exist.
            activity.getFragmentManager().executePendingTransactions();
            BottomMenuFragment menu = (BottomMenuFragment) activity.getFragmentManager().findFragmentByTag("BottomMenuFragment");
            ((ViewGroup) menu.getView()).getChildAt(item).performClick();
        };
    }

    private static Runnable press(DeviceSettingActivity activity, int amountView, int button) {
        // The amount buttons are driven by a touch-down event at (1, 1), not by a click.
        return () -> activity.findViewById(amountView).findViewById(button)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void eachSettingSendsItsCommandStoresItAndIsShownOnReopening() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        DeviceSettingActivity settings = openSettings(launch(device("门A", "0a1b2c3d", 1, 0)));
        // Child 1 of the TitleBar is its title text.
        assertEquals("设备参数设定", ((TextView) ((ViewGroup) settings.findViewById(R.id.titlebar)).getChildAt(1)).getText().toString());
        // Each call picks one row's option and expects that option's command type in the frame.
        send(adapter, menuPick(settings, R.id.item_device_hinder, 1), (byte) 0x07);
        send(adapter, menuPick(settings, R.id.item_device_type, 1), (byte) 0x20);
        send(adapter, menuPick(settings, R.id.item_device_video, 0), (byte) 0x06);
        send(adapter, menuPick(settings, R.id.item_glass_type, 2), (byte) 0x24);
        send(adapter, menuPick(settings, R.id.item_alloy_type, 1), (byte) 0x26);
        send(adapter, press(settings, R.id.amount, R.id.btnDecrease), (byte) 0x10);
        send(adapter, press(settings, R.id.amount_down, R.id.btnIncrease), (byte) 0x11);

        BluetoothDevice device = stored();
        assertEquals(1, device.getHinder());
        assertEquals(1, device.getDeviceType());
        assertEquals(1, device.getUseVideo());
        assertEquals(2, device.getGlassType());
        assertEquals(1, device.getAlloyType());
        // Both sensitivities started at 0: after the decrease the up value still reads 0, and
        // after the increase the down value reads 1.
        assertEquals(0, device.getUpSensitivity());
        assertEquals(1, device.getDownSensitivity());
        assertEquals("停止", label(settings, R.id.item_txt_device_hinder));

        ((ViewGroup) settings.findViewById(R.id.titlebar)).getChildAt(0).performClick();
        assertTrue(settings.isFinishing());

        // launch with no doors still finds the stored one, since storage outlives the first
        // activity within a test.
        DeviceSettingActivity reopened = openSettings(launch());
        assertEquals("停止", label(reopened, R.id.item_txt_device_hinder));
        assertEquals("模式五", label(reopened, R.id.item_txt_device_type));
        assertEquals("关闭", label(reopened, R.id.item_txt_device_video));
        assertEquals("模式三", label(reopened, R.id.item_txt_glass_type));
        assertEquals("中", label(reopened, R.id.item_txt_alloy_type));
    }

    @Test
    public void aScreenRebuiltWithoutItsDeviceCloses() throws Exception {
        // Nulling the static model mimics a process rebuilt while the screen was open.
        setStatic(DeviceSettingActivity.class, "itemModel", null);
        assertTrue(Robolectric.buildActivity(DeviceSettingActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aSharedDeviceIsRefused() {
        MainActivity home = launch(device("门A", "0a1b2c3d", 1, 1));
        home.findViewById(R.id.btn_setting).performClick();
        assertEquals("分享设备不能调整参数~", ShadowToast.getTextOfLatestToast());
        // Drains every started intent; none may name a component, so no settings screen was
        // started.
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            assertEquals(null, next.getComponent());
        }
    }
}
