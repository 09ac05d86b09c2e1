/*
 * Builds the menu in code from the list given before it is shown. Each MenuItem becomes one
 * centred row in list order, so a row's child index equals its item's index, and each row's click
 * goes to that item's listener.
 */
package com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that rises from the bottom of the screen, one row per MenuItem.
 */
public class BottomMenuFragment extends DialogFragment {
    /**
     * Starts empty, so a menu shown without items, or rebuilt by the system after recreation,
     * shows no rows.
     */
    private List<MenuItem> menuItems = new ArrayList<>();

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the dialog gets its content, which requestWindowFeature requires; the window
        // is then pinned to the bottom of the screen.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        LinearLayout menu = new LinearLayout(getActivity());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(0xFFFFFFFF);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (MenuItem menuItem : menuItems) {
            TextView row = new TextView(getActivity());
            row.setText(menuItem.getText());
            row.setTextSize(16);
            row.setTextColor(0xFF333333);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(menuItem.getMenuItemOnClickListener());
            menu.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return menu;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the window to the full screen width after super.onStart has shown the dialog.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
