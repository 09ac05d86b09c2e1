/*
 * Inflates each tab's view from the layout id the subclass returns, using the container only for
 * layout parameters and not attaching it, since the fragment manager adds the view itself.
 */
package com.example.bluetoothdoorapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base tab: inflates the layout that getLayoutId names.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }
}
