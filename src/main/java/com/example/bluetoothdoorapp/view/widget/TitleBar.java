/*
 * Builds its three children in code in a fixed order, left icon at index 0, title at 1 and right
 * icon at 2, which the tests rely on when they reach them through getChildAt; callers then only
 * set images, text and click listeners.
 */
package com.example.bluetoothdoorapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar: a left icon, the title in the middle and a right icon, each icon with its own click
 * action.
 */
public class TitleBar extends LinearLayout {
    private final ImageView leftImage;
    private final TextView titleText;
    private final ImageView rightImage;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted to pixels, e.g. 144 px at density 3.0, used for both icon squares.
        int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
        leftImage = new ImageView(context);
        addView(leftImage, new LayoutParams(iconSize, iconSize));
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        titleText.setTextColor(0xFFFFFFFF);
        // Zero width with weight 1 gives the title all the space left between the two icons, and
        // centre gravity centres the text there; setTextSize above takes sp.
        addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightImage = new ImageView(context);
        addView(rightImage, new LayoutParams(iconSize, iconSize));
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftImage.setOnClickListener(listener);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }
}
