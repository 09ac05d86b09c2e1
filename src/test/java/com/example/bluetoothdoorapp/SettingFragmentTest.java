/*
 * Tests for the settings tab of the main screen: the auto-open delay, the shake level and the
 * guide link. Each test launches the screen and switches tabs through the record_tab view. It then
 * drives the real dialog and bottom menu, and checks both the label shown and the value stored in
 * the app's AppBean or in ShakeService's static fields.
 */
package com.example.bluetoothdoorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bluetoothdoorapp.service.ShakeService;
import com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu.BottomMenuFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingFragmentTest extends AppTestBase {

    private static MainActivity openSettingsTab() {
        MainActivity activity = launch();
        activity.findViewById(R.id.record_tab).performClick();
        idle();
        return activity;
    }

    /**
     * Opens the auto-open dialog, types the text, confirms it, and returns the label as redrawn
     * after confirming.
     */
    private static String autoOpen(MainActivity activity, String text) {
        activity.findViewById(R.id.btn_autoopen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_context)).setText(text);
        dialog.findViewById(R.id.common_dialog_ok_btn).performClick();
        return ((TextView) activity.findViewById(R.id.txt_autoopen)).getText().toString();
    }

    @Test
    public void autoOpenStoresSecondsAndTreatsEmptyOrBadTextAsOff() {
        MainActivity activity = openSettingsTab();
        assertEquals("自动开门 [5秒]", autoOpen(activity, "5"));
        assertEquals(5, App.AppBean(activity).getAutoOpen());
        // Empty text turns the feature off and shows the off label.
        assertEquals("自动开门 [关]", autoOpen(activity, ""));
        assertEquals(0, App.AppBean(activity).getAutoOpen());
        // Set to 5 first so the next check sees bad text overwrite a non-zero value; bad text
        // stores 0 but, unlike empty text, shows a 0-second label.
        autoOpen(activity, "5");
        assertEquals("自动开门 [0秒]", autoOpen(activity, "abc"));
        assertEquals(0, App.AppBean(activity).getAutoOpen());
    }

    @Test
    public void shakeLevelIsStoredShownAndHandedToShakeService() throws Exception {
        MainActivity activity = openSettingsTab();
        String[] labels = {"关", "轻", "中", "重"};
        int[] thresholds = {-1, 1200, 2000, 2800};
        // The order 2, 0, 3, 1 makes each pick differ from the one before, so every step changes
        // the stored level and covers switching off and back on.
        for (int level : new int[]{2, 0, 3, 1}) {
            activity.findViewById(R.id.btn_shake).performClick();
            // The menu fragment is committed on click; running the pending transactions lets
            // findFragmentByTag find it at once.
            activity.getFragmentManager().executePendingTransactions();
            BottomMenuFragment menu = (BottomMenuFragment) activity.getFragmentManager().findFragmentByTag("BottomMenuFragment");
            ((ViewGroup) menu.getView()).getChildAt(level).performClick();
            assertEquals(level, App.AppBean(RuntimeEnvironment.getApplication()).getShakeType());
            assertEquals("摇一摇控制 [" + labels[level] + "]", ((TextView) activity.findViewById(R.id.txt_shake)).getText().toString());
            // Level 0 only clears canrun; thresholds[0] is never read, because the threshold check
            // is skipped when the level is off.
            assertEquals(level != 0, getStatic(ShakeService.class, "canrun"));
            if (level != 0) {
                assertEquals(thresholds[level], getStatic(ShakeService.class, "shakeThreshold"));
            }
        }
    }

    @Test
    public void guideOpensABrowserChooser() {
        MainActivity activity = openSettingsTab();
        activity.findViewById(R.id.btn_app_opt).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Other activities may be started on the way, so queued starts are skipped until the
        // chooser appears.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/app/opt.html"));
    }
}
