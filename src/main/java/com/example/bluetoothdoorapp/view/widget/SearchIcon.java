/*
 * Animates the view itself and so keeps no state of its own: start() installs a rotation and
 * stop() removes it, and calling start() again replaces the running rotation.
 */
package com.example.bluetoothdoorapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The searching icon of the pairing dialogs: it turns round while searching, from start() until
 * stop().
 */
public class SearchIcon extends AppCompatImageView {

    public SearchIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // One full turn about the view's centre every 1200 ms, repeated without end at constant
        // speed until clearAnimation removes it.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1200);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stop() {
        clearAnimation();
    }
}
