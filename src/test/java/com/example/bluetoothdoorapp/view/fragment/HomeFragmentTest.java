/*
 * Tests for the home tab: the device list with its trailing add cell, the long-press menu, the
 * round control pad, the share QR code and adding a device by scanning. Each test launches
 * MainActivity with the given devices and drives the real views. Results are read back from the
 * stored list, HomeFragment's list, toasts, dialogs and the frame that frameOnAir reports for the
 * adapter. Any test that sends a frame waits until nothing is on air, so one frame never leaks
 * into a later check.
 */
package com.example.bluetoothdoorapp.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.AppTestBase;
import com.example.bluetoothdoorapp.MainActivity;
import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;
import com.example.bluetoothdoorapp.base.entry.HomeItemModel;
import com.example.bluetoothdoorapp.utils.DeviceMessageUtil;
import com.example.bluetoothdoorapp.utils.MediaUtil;
import com.example.bluetoothdoorapp.view.widget.DeviceQrcodeDialog;
import com.example.bluetoothdoorapp.view.widget.SearchBluetoothDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import android.media.MediaPlayer;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

public class HomeFragmentTest extends AppTestBase {

    /**
     * Idles first so pending adapter changes are laid out; otherwise the holder lookup can return
     * null for a position that was just added.
     */
    private static View cell(Activity activity, int position) {
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static HomeFragment home(MainActivity activity) {
        // The home fragment is the one held in the fragment_vp container of the support fragment
        // manager.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_vp);
    }

    private static List<BluetoothDevice> stored() {
        return App.initDevice(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Long-presses a device cell and picks an entry of its menu (0 edit, 1 remove). */
    private static void menu(Activity activity, int position, int item) {
        cell(activity, position).performLongClick();
        idle();
        // The long-press menu is shown in its own window, and the newest window held by the window
        // manager shadow is taken to be that menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // performItemClick needs the entry's view, so it is built from the adapter; the position
        // also serves as the id.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        idle();
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found, or null when the tree holds
        // none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // The event carries only the action and the coordinates, with both times and the meta
        // state set to 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int checkedIndex(List<BluetoothDevice> devices) {
        for (int i = 0; i < devices.size(); i++) {
            // Returns the index of the first stored device whose checked flag is 1, or −1 if none
            // is.
            if (devices.get(i).getChecked() == 1) return i;
        }
        return -1;
    }

    @Test
    public void addDeviceAdvertisesMatchAndStoresNewDevice() throws Exception {
        MainActivity off = launch();
        // With no devices the add cell is at position 0; tapping it while Bluetooth is off only
        // shows a toast.
        cell(off, 0).performClick();
        assertEquals("请先开启蓝牙", ShadowToast.getTextOfLatestToast());

        BluetoothAdapter adapter = bluetoothOn();
        MainActivity activity = launch(device("门A", "0a0b0c0d", 1, 0));
        // With one device the add cell moves to position 1; tapping it opens the search dialog and
        // puts a match frame on air.
        cell(activity, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SearchBluetoothDialog && dialog.isShowing());
        waitFor(() -> frameOnAir(adapter) != null);
        byte[] frame = frameOnAir(adapter);
        assertEquals(DeviceMessageUtil.DeviceMessageType.MATCH, frame[5]);

        // Confirming stores a second device whose address is the four address bytes of the match
        // frame, checks it and unchecks the first. The list then shows two devices plus the add
        // cell, hence a count of 3.
        dialog.findViewById(R.id.common_dialog_ok_btn).performClick();
        assertFalse(dialog.isShowing());
        List<BluetoothDevice> devices = stored();
        assertEquals(2, devices.size());
        BluetoothDevice added = devices.get(1);
        assertEquals("新设备2", added.getName());
        assertArrayEquals(new byte[]{frame[1], frame[2], frame[3], frame[4]}, DeviceMessageUtil.hexStringToBytes(added.getAddress()));
        assertEquals(1, added.getChecked());
        assertEquals(0, devices.get(0).getChecked());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // 500 ms of scheduler time lets the frame go off air before the test ends.
        idleFor(500);
        waitFor(() -> onAir(adapter) == 0);
    }

    @Test
    public void cancelMatchStoresNothingAndStopsAdvertising() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        MainActivity activity = launch();
        cell(activity, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> frameOnAir(adapter) != null);
        // Cancelling closes the dialog, clears App.onSearch and stores nothing.
        dialog.findViewById(R.id.common_dialog_ok_cansel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(App.onSearch);
        idleFor(500);
        waitFor(() -> onAir(adapter) == 0);
        assertEquals(0, stored().size());
    }

    @Test
    public void tappingACellSelectsItAndASharedOneGreysSettings() {
        // B is stored with its last flag set; selecting it turns the settings label grey
        // (0xFF707070), and selecting A restores 0xFF0B8978.
        MainActivity activity = launch(device("门A", "0a0b0c0d", 1, 0), device("门B", "1a1b1c1d", 0, 1));
        cell(activity, 1).performClick();
        List<BluetoothDevice> devices = stored();
        assertEquals(1, checkedIndex(devices));
        assertEquals(0xFF707070, ((TextView) activity.findViewById(R.id.txt_setting)).getCurrentTextColor());
        cell(activity, 0).performClick();
        assertEquals(0, checkedIndex(stored()));
        assertEquals(0xFF0B8978, ((TextView) activity.findViewById(R.id.txt_setting)).getCurrentTextColor());
    }

    @Test
    public void renameStoresTheNewNameAndRefusesAnEmptyOne() {
        MainActivity activity = launch(device("门A", "0a0b0c0d", 1, 0));
        // Menu entry 0 opens the rename dialog, filled with the current name.
        menu(activity, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txt_context);
        assertEquals("门A", name.getText().toString());
        // An empty name is refused with a toast, and the stored name stays as it was.
        name.setText("");
        dialog.findViewById(R.id.common_dialog_ok_btn).performClick();
        assertEquals("请输入设备名", ShadowToast.getTextOfLatestToast());
        assertEquals("门A", stored().get(0).getName());

        menu(activity, 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_context)).setText("前门");
        dialog.findViewById(R.id.common_dialog_ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("前门", stored().get(0).getName());
        // The cell is fetched again after idling, so it shows the redrawn name.
        assertEquals("前门", ((TextView) cell(activity, 0).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void removingTheSelectedDeviceSelectsTheLastOne() {
        // B, at index 1, is the checked device.
        MainActivity activity = launch(device("A", "0a0b0c0d", 0, 0), device("B", "1a1b1c1d", 1, 0), device("C", "2a2b2c2d", 0, 0));
        // Removing B leaves A and C; the last one, C, becomes checked, both in storage and in the
        // fragment's own list.
        menu(activity, 1, 1);
        List<BluetoothDevice> devices = stored();
        assertEquals(2, devices.size());
        assertEquals("A", devices.get(0).getName());
        assertEquals(1, checkedIndex(devices));
        List<HomeItemModel> shown = home(activity).list;
        assertEquals(2, shown.size());
        assertTrue(shown.get(1).isChecked() && !shown.get(0).isChecked());
    }

    @Test
    public void eachSectorSendsItsCommandForTheCheckedDevice() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        MainActivity activity = launch(device("门A", "0a1b2c3d", 1, 0));
        View menu = activity.findViewById(R.id.dl_rmv);
        float w = menu.getWidth(), h = menu.getHeight();
        // Touch points near the top, right, bottom and left edges of the pad, each 10% in from its
        // edge; types lists the command type expected for each point, in the same order.
        float[][] points = {{w / 2, h * 0.1f}, {w * 0.9f, h / 2}, {w / 2, h * 0.9f}, {w * 0.1f, h / 2}};
        byte[] types = {0x01, 0x04, 0x02, 0x03};
        for (int sector = 0; sector < 4; sector++) {
            touch(menu, MotionEvent.ACTION_DOWN, points[sector][0], points[sector][1]);
            final byte type = types[sector];
            // Waits for a frame of this point's type, so a leftover frame from an earlier point
            // cannot satisfy the check.
            waitFor(() -> frameOnAir(adapter) != null && frameOnAir(adapter)[5] == type);
            byte[] frame = frameOnAir(adapter);
            // The header 0x55 followed by the address of the checked door, 0a1b2c3d.
            assertArrayEquals(new byte[]{0x55, 0x0a, 0x1b, 0x2c, 0x3d}, new byte[]{frame[0], frame[1], frame[2], frame[3], frame[4]});
            touch(menu, MotionEvent.ACTION_UP, points[sector][0], points[sector][1]);
            // After release the test waits until nothing is on air before moving to the next
            // point.
            idleFor(800);
            waitFor(() -> onAir(adapter) == 0);
        }
        // Pad presses leave MediaUtil's shared player loaded with the notify sound.
        MediaPlayer click = (MediaPlayer) getStatic(MediaUtil.class, "mp");
        assertEquals(R.raw.notify, shadowOf(click).getSourceResId());
    }

    @Test
    public void sectorsAskForADeviceAndForASelection() {
        MainActivity activity = launch();
        View menu = activity.findViewById(R.id.dl_rmv);
        // y = 1 lies in the top part of the pad.
        touch(menu, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f, 1);
        assertEquals("请先添加设备", ShadowToast.getTextOfLatestToast());

        activity = launch(device("门A", "0a1b2c3d", 1, 0));
        // Unchecking the device only in the fragment's list, not in storage, is enough to get the
        // selection toast.
        home(activity).list.get(0).setChecked(false);
        menu = activity.findViewById(R.id.dl_rmv);
        touch(menu, MotionEvent.ACTION_DOWN, menu.getWidth() / 2f, 1);
        assertEquals("请先选择设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareShowsTheDeviceQrCode() throws Exception {
        MainActivity activity = launch(device("门A", "0a1b2c3d", 1, 0));
        activity.findViewById(R.id.btn_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceQrcodeDialog && dialog.isShowing());
        // The QR image is decoded back with ZXing; its text is the name, the [#] separator and the
        // address as stored.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("门A[#]0a1b2c3d", new QRCodeReader().decode(binary).getText());
        // The dialog's OK button is labelled as a close button and dismisses the dialog.
        TextView close = dialog.findViewById(R.id.common_dialog_ok_btn);
        assertEquals("关闭", close.getText().toString());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    private static void scan(MainActivity activity, String result) {
        // The last child of the title bar is the scan button.
        ViewGroup titlebar = activity.findViewById(R.id.titlebar);
        titlebar.getChildAt(titlebar.getChildCount() - 1).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started;
        // Queued starts are skipped until the scan intent appears. That intent must carry request
        // code 1, and the scan result is fed back through receiveResult as an HmsScan holding the
        // given text.
        do {
            started = shadow.getNextStartedActivityForResult();
        } while (!ScanUtil.ACTION_SCAN.equals(started.intent.getAction()));
        assertEquals(1, started.requestCode);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, new HmsScan(result)));
        idle();
    }

    @Test
    public void scanningASharedCodeAddsACheckedSharedDevice() {
        MainActivity activity = launch(device("门A", "0a0b0c0d", 1, 0));
        // The scanned text has the form name[#]address, and the address is stored uppercase
        // exactly as scanned.
        scan(activity, "Door[#]0A1B2C3D");
        assertEquals("设备匹配成功", ShadowToast.getTextOfLatestToast());
        List<BluetoothDevice> devices = stored();
        assertEquals(2, devices.size());
        assertEquals("Door", devices.get(1).getName());
        assertEquals("0A1B2C3D", devices.get(1).getAddress());
        // A scanned device is stored as shared and becomes the checked one, which greys the
        // settings label.
        assertEquals(1, devices.get(1).getShare());
        assertEquals(1, checkedIndex(devices));
        assertEquals(0xFF707070, ((TextView) activity.findViewById(R.id.txt_setting)).getCurrentTextColor());
        assertEquals("Door", ((TextView) cell(activity, 1).findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void scanErrorsAddNothing() {
        MainActivity activity = launch(device("门A", "0a0b0c0d", 1, 0));
        // The cases are no text, no separator, an address shorter than four bytes, and an address
        // already stored, which is rejected whatever the name.
        String[][] cases = {{"", "扫码无结果"}, {"Door", "扫码格式不正确"}, {"Door[#]0A1B", "地址格式有误"}, {"Old[#]0a0b0c0d", "设备已存在"}};
        for (String[] c : cases) {
            scan(activity, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the four cases stored anything.
        assertEquals(1, stored().size());
    }
}
