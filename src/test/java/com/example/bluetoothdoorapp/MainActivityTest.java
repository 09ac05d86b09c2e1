/*
 * Checks the home screen's start-up: the default tab, the permission and Bluetooth requests, the
 * background service and the screen receiver. It then covers both answers to the consent dialog,
 * tab switching, recreation and the exit question. Most tests start through launch, which stores
 * consent first, while the consent tests build the activity directly so the dialog appears.
 */
package com.example.bluetoothdoorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bluetoothdoorapp.receivers.ScreenStatusReceiver;
import com.example.bluetoothdoorapp.service.TimeRunService;
import com.example.bluetoothdoorapp.utils.SharedPreferenceUtil;
import com.example.bluetoothdoorapp.view.fragment.HomeFragment;
import com.example.bluetoothdoorapp.view.fragment.SettingFragment;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    /**
     * Counts ScreenStatusReceiver registrations on the application, so a second registration after
     * recreation shows as 2, and a receiver left registered after destroy still counts.
     */
    private static int screenReceivers(MainActivity activity) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            count += wrapper.getBroadcastReceiver() instanceof ScreenStatusReceiver ? 1 : 0;
        }
        return count;
    }

    /**
     * Counts fragments placed in the tab container; more than 1 means a recreated activity added a
     * tab on top of the restored one.
     */
    private static int tabsShown(MainActivity activity) {
        int count = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            count += fragment.getId() == R.id.fragment_vp ? 1 : 0;
        }
        return count;
    }

    @Test
    public void launchShowsHomeAsksPermissionStartsServiceAndAsksForBluetooth() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_vp) instanceof HomeFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // With no stored doors the list still has one item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(activity.findViewById(R.id.dl_rmv));
        assertNotNull(activity.findViewById(R.id.btn_share));
        assertNotNull(activity.findViewById(R.id.btn_setting));
        // Location is the first permission asked for.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TimeRunService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, screenReceivers(activity));
        // Bluetooth was not switched on in this test, so the launch asks the user to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void bluetoothOnShowsTheBluetoothIcon() {
        // Switched on before launch, so the home screen puts the Bluetooth-on icon into the title
        // bar's left child.
        bluetoothOn();
        MainActivity activity = launch();
        ImageView left = (ImageView) ((ViewGroup) activity.findViewById(R.id.titlebar)).getChildAt(0);
        assertEquals(R.mipmap.icon_bluetooth_on, shadowOf(left.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void consentAcceptStoresOneAndInitialisesAnalytics() {
        // Built without launch, so no consent is stored and the consent dialog shows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.succsebtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", SharedPreferenceUtil.getInstance(activity).getString("umeng"));
        assertTrue(UMConfigure.isInit());
    }

    @Test
    public void consentDeclineStoresUminitAndAsksAgainNextLaunch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.caclebtn).performClick();
        assertFalse(dialog.isShowing());
        // Declining writes its answer under "uminit", not "umeng"; the next build then shows a new
        // consent dialog.
        assertEquals("2", SharedPreferenceUtil.getInstance(activity).getString("uminit"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsSwapHomeAndSettings() {
        MainActivity activity = launch();
        activity.findViewById(R.id.record_tab).performClick();
        // Fragment transactions are committed through the main looper, so the looper is idled
        // before the container is checked.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_vp) instanceof SettingFragment);
        activity.findViewById(R.id.home_tab).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_vp) instanceof HomeFragment);
    }

    @Test
    public void recreationKeepsOneTabItsMenuAndOneScreenReceiver() {
        // Consent is stored by hand because this test needs the controller in order to recreate
        // the activity.
        SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putString("umeng", "1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Each recreate must restore exactly one tab, keep the selected tab and keep that tab's
        // menu working.
        controller.recreate();
        assertEquals(1, tabsShown(controller.get()));
        controller.get().findViewById(R.id.record_tab).performClick();
        idle();
        controller.recreate();
        idle();
        MainActivity activity = controller.get();
        assertEquals(1, tabsShown(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_vp) instanceof SettingFragment);
        activity.findViewById(R.id.btn_shake).performClick();
        // The shake menu is a platform DialogFragment, so it is looked up in the platform fragment
        // manager.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("BottomMenuFragment"));
        assertEquals(1, screenReceivers(activity));
        controller.pause().stop().destroy();
        // Destroy must unregister the receiver.
        assertEquals(0, screenReceivers(activity));
    }

    @Test
    public void backAsksBeforeExiting() {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer keeps the activity and the positive one finishes it; idle lets the
        // dialog's click callbacks run.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
