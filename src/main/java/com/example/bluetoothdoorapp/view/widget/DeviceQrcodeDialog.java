/*
 * Builds a dialog holding a QR image and one OK button. The DialogBase constructor inflates the
 * layout and wires OK before this constructor draws the image, and OK, change and the button
 * setters all route through listeners that DialogBase stores.
 */
package com.example.bluetoothdoorapp.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.view.widget.dialog.DialogBase;
import com.example.bluetoothdoorapp.view.widget.dialog.ICommonDialog;

import uts.sdk.modules.yumkerQrcode.QRCodeGenerator;

/**
 * Shows a device's share code as a QR image, drawn by the project's QRCodeGenerator.
 */
public class DeviceQrcodeDialog extends DialogBase {
    private static final int QRCODE_SIZE = 600;
    /**
     * Fields here carry no initializers; one would run after super() returns and overwrite what
     * initDialog already set.
     */
    private TextView mOkTv;
    private ImageView mQrcodeImg;
    private ICommonDialog.OnChangeEvent event;

    public DeviceQrcodeDialog(Context context, String content) {
        super(context);
        // mQrcodeImg is already set at this point because super() ran initDialog; content is the
        // share code text that gets encoded into the image.
        mQrcodeImg.setImageBitmap(QRCodeGenerator.INSTANCE.generateQRCodeBitmap(content, QRCODE_SIZE));
    }

    @Override
    public void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.device_qrcode_layout, null);
        mTitleTv = contentView.findViewById(R.id.common_dialog_title_text);
        mOkTv = contentView.findViewById(R.id.common_dialog_ok_btn);
        mQrcodeImg = contentView.findViewById(R.id.img_qrcode);
        createDialog(contentView);
    }

    @Override
    public void bindAllListeners() {
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through DialogBase, so a missing OK listener makes the click a no-op;
                // nothing here dismisses the dialog, so the listener must do that.
                onOkClick(v);
            }
        });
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
    public void setCancelBtn(int textResId, View.OnClickListener cancelOnClickListener) {
        // Stores only the listener; no view of this layout is touched.
        setOnCancelClickListener(cancelOnClickListener);
    }

    @Override
    public void setCancelBtn(CharSequence string, View.OnClickListener cancelOnClickListener) {
        setOnCancelClickListener(cancelOnClickListener);
    }

    @Override
    public void change() {
        // Fires the caller's change event if one was set, otherwise does nothing.
        if (event != null) event.change();
    }

    @Override
    public void setEvent(ICommonDialog.OnChangeEvent event) {
        this.event = event;
    }
}
