/*
 * Custom view that inflates a layout with a decrease and an increase button and reports presses to
 * an OnAmountChangeListener. The constructor registers this view as the touch listener of both
 * buttons. onTouch filters presses through a shared 800 ms debounce and sends a code: 0 for
 * decrease, 1 for increase.
 */
package com.example.bluetoothdoorapp.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.bluetoothdoorapp.R;

/**
 * 商品计数增减控件
 *
 */
public class AmountView extends RelativeLayout implements View.OnTouchListener {
    private Button btnIncrease;    //加
    private Button btnDecrease;    //减

    /**
     * Receives only the direction code (0 or 1), not a running total; keeping a count is up to the
     * listener.
     */
    private OnAmountChangeListener mListener;

    /**
     * The findViewById lookups only succeed after inflate has attached view_amount to this layout,
     * so that call must come first.
     */
    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        btnDecrease = findViewById(R.id.btnDecrease);
        btnIncrease = findViewById(R.id.btnIncrease);
        btnDecrease.setOnTouchListener(this);
        btnIncrease.setOnTouchListener(this);
    }

    public AmountView(Context context) {
        this(context, null);
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        mListener = onAmountChangeListener;

    }

    /**
     * 数目变化的监听
     */
    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }

    /**
     * Sends the same 0/1 codes as onTouch, without the debounce, to any caller that invokes it.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnDecrease:
                if (mListener != null) {
                    mListener.onAmountChange(this, 0);
                }
                break;
            case R.id.btnIncrease:
                if (mListener != null) {
                    mListener.onAmountChange(this, 1);
                }
                break;
        }
    }
    /**
     * One timestamp serves both buttons, so a press on either button within 800 ms of the last
     * accepted press on either is dropped.
     */
    private long lastClickTime = 0;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the down event counts. Example: down at 1000 ms is accepted; down at 1500 ms is
        // dropped (500 ≤ 800); down at 1900 ms is accepted (900 > 800).
        if (event.getAction()== MotionEvent.ACTION_DOWN) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 800) {
                lastClickTime = currentTime;

                switch (v.getId()) {
                    case R.id.btnDecrease:
                        if (mListener != null) {
                            mListener.onAmountChange(this, 0);
                        }
                        break;
                    case R.id.btnIncrease:
                        if (mListener != null) {
                            mListener.onAmountChange(this, 1);
                        }
                        break;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the button still handles the touch
        // itself.
        return false;
    }
}
