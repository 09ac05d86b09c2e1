package com.example.bluetoothdoorapp.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.view.widget.TitleBar;

/**
 * Base screen: shows the layout that getLayoutId names and finds its title bar.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    protected TitleBar titlebar;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        titlebar = findViewById(R.id.titlebar);
    }
}
