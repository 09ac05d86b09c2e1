package com.example.bluetoothdoorapp.view.widget.dialog;

import android.view.View;

/**
 * What callers use of the app's dialogs: a title, an OK and a cancel button with their actions,
 * and a change event that a dialog fires when it altered what its caller shows.
 */
public interface ICommonDialog {

    interface OnChangeEvent {
        void change();
    }

    void setTitleText(CharSequence title);

    void setOkBtn(int textResId, View.OnClickListener okOnClickListener);

    void setOkBtn(CharSequence string, View.OnClickListener okOnClickListener);

    void setCancelBtn(int textResId, View.OnClickListener cancelOnClickListener);

    void setCancelBtn(CharSequence string, View.OnClickListener cancelOnClickListener);

    void setEvent(OnChangeEvent event);

    void change();

    void setCanceledOnTouchOutside(boolean cancel);

    void show();

    void dismiss();
}
