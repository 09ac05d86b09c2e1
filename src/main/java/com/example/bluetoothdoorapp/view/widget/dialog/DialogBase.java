/*
 * Lets subclasses supply the content and buttons through the two abstract hooks, while the base
 * keeps the OK and cancel listeners and invokes OK through onOkClick.
 */
package com.example.bluetoothdoorapp.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.bluetoothdoorapp.R;

/**
 * Base of the app's dialogs. The constructor builds the content (initDialog, which calls
 * createDialog) and wires the buttons (bindAllListeners), so the setters work right after new.
 */
public abstract class DialogBase extends Dialog implements ICommonDialog {
    protected Context mContext;
    protected TextView mTitleTv;
    private View.OnClickListener okOnClickListener;
    private View.OnClickListener cancelOnClickListener;

    /**
     * initDialog runs before any subclass field initializer or constructor body, so it must set
     * mTitleTv and its own views itself and must not rely on subclass fields already having
     * values.
     */
    public DialogBase(Context context) {
        super(context, R.style.dialog);
        mContext = context;
        initDialog();
        bindAllListeners();
    }

    public abstract void initDialog();

    public abstract void bindAllListeners();

    protected void createDialog(View contentView) {
        setContentView(contentView);
    }

    @Override
    public void setTitleText(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setOkBtnStyleType(int type) {
    }

    protected void setOnOkClickListener(View.OnClickListener okOnClickListener) {
        this.okOnClickListener = okOnClickListener;
    }

    protected void setOnCancelClickListener(View.OnClickListener cancelOnClickListener) {
        this.cancelOnClickListener = cancelOnClickListener;
    }

    /**
     * Does nothing without a listener and never dismisses; closing the dialog is the listener's
     * job.
     */
    protected void onOkClick(View v) {
        if (okOnClickListener != null) {
            okOnClickListener.onClick(v);
        }
    }
}
