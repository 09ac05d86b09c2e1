/*
 * Dialog with a prompt line and an editable text field. initDialog inflates the layout, looks up
 * the buttons and fields (including the base title view), and passes the view to createDialog.
 * bindAllListeners makes OK send the field's current text to OnChangeResult and then dismiss;
 * Cancel only dismisses. setInfo and setInit use views looked up in initDialog, so they only work
 * after it has run.
 */
package com.example.bluetoothdoorapp.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.view.widget.dialog.DialogBase;
import com.example.bluetoothdoorapp.view.widget.dialog.ICommonDialog;

public class EditTextDialog extends DialogBase {
    private TextView mOkTv;
    private TextView mCanselTv;
    private TextView txt_info;
    private EditText txt_context;
    private ICommonDialog.OnChangeEvent event;
    /**
     * Called with the edited text when OK is pressed; may be null, in which case OK just closes
     * the dialog.
     */
    private OnChangeResult onChangeResult;
    public interface OnChangeResult{
        void  result(String string);
    }
    public EditTextDialog(Context context)
    {
        super(context);
    }


    @Override
    public void initDialog() {
        // Inflated without a parent; createDialog receives the view and attaches it to the dialog.
        View contentView=LayoutInflater.from(mContext).inflate(R.layout.edit_dialog_layout,null);
        mOkTv=contentView.findViewById(R.id.common_dialog_ok_btn);
        mTitleTv=contentView.findViewById(R.id.common_dialog_title_text);
        mCanselTv=contentView.findViewById(R.id.common_dialog_ok_cansel);
        txt_context=contentView.findViewById(R.id.txt_context);
        txt_info=contentView.findViewById(R.id.txt_info);
        createDialog(contentView);
    }

    @Override
    public void setCancelBtn(int textResId, View.OnClickListener cancelOnClickListener) {
        // Sets the label and passes the listener to the base class through
        // setOnCancelClickListener.
        mCanselTv.setText(textResId);
        setOnCancelClickListener(cancelOnClickListener);
    }

    @Override
    public void setCancelBtn(CharSequence string, View.OnClickListener cancelOnClickListener) {
        mCanselTv.setText(string);
        setOnCancelClickListener(cancelOnClickListener);
    }

    @Override
    public void setOkBtn(int textResId, View.OnClickListener okOnClickListener) {
        mOkTv.setText(textResId);
        setOnOkClickListener(okOnClickListener);
    }

    @Override
    public void setOkBtn(CharSequence string, View.OnClickListener okOnClickListener) {
        mOkTv.setText(string);
        setOnOkClickListener(okOnClickListener);
    }

    @Override
    public void bindAllListeners() {
        // The text is read at click time, so it reflects any edits made after setInit, and the
        // result is delivered before dismiss.
        mOkTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (onChangeResult!=null)
                    onChangeResult.result(txt_context.getText().toString());
                dismiss();
            }
        });
        mCanselTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void change() {

    }
    /**
     * Sets the prompt line shown above the input.
     */
    public void setInfo(String info)
    {
        txt_info.setText(info);
    }
    /**
     * Pre-fills the input; a later OK returns this text unless the user changes it.
     */
    public void setInit(String info)
    {
        txt_context.setText(info);
    }
    @Override
    public void setEvent(ICommonDialog.OnChangeEvent event)
    {
        this.event=event;
    }

    public void setOnChangeResult(OnChangeResult onChangeResult) {
        this.onChangeResult = onChangeResult;
    }
}
