/*
 * Dialog that pairs a new device and adds it to the home list. initDialog starts the search
 * animation, sets App.onSearch, registers with EventBus, and creates a fresh address with
 * AppUtil.getGUID. It then runs a JobAsyncTask carrying a MATCH message for that address. Pressing
 * OK stores a device with that address if none exists yet, makes it the only checked home item,
 * and rebuilds the list adapter. CallBack reverses the search state and, after 500 ms, stops the
 * task and the Bluetooth listener once. initDialog must run before OK or CallBack, because it sets
 * address and mHandler.
 */
package com.example.bluetoothdoorapp.view.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.base.adapter.HomeRecyViewAdapter;
import com.example.bluetoothdoorapp.base.entry.BluRxBean;
import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;
import com.example.bluetoothdoorapp.base.entry.HomeItemModel;
import com.example.bluetoothdoorapp.utils.AppUtil;
import com.example.bluetoothdoorapp.utils.BluetoothAdapterUtil;
import com.example.bluetoothdoorapp.utils.DeviceMessageUtil;
import com.example.bluetoothdoorapp.utils.JobAsyncTask;
import com.example.bluetoothdoorapp.view.widget.dialog.DialogBase;
import com.example.bluetoothdoorapp.view.widget.dialog.ICommonDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchBluetoothDialog extends DialogBase {
    private TextView mOkTv;
    private TextView mCanselTv;
    private ICommonDialog.OnChangeEvent event;

    RecyclerView recyclerView;
    HomeRecyViewAdapter homeRecyViewAdapter;
    List<HomeItemModel> homeItemModels;

    /**
     * The adapter, RecyclerView, item list and settings views belong to the caller. The OK handler
     * changes homeItemModels in place and replaces the RecyclerView's adapter.
     */
    public SearchBluetoothDialog(Context context, HomeRecyViewAdapter homeRecyViewAdapter, RecyclerView recyclerView, List<HomeItemModel> homeItemModels, ImageView btn_setting_img, TextView txt_setting) {
        super(context);
        this.homeRecyViewAdapter = homeRecyViewAdapter;
        this.homeItemModels = homeItemModels;
        this.recyclerView = recyclerView;
        this.btn_setting_img = btn_setting_img;
        this.txt_setting = txt_setting;

    }

    ImageView btn_setting_img;
    TextView txt_setting;
    private SearchIcon searchIcon;

    @Override
    public void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.device_search_layout, null);

        mTitleTv = contentView.findViewById(R.id.common_dialog_title_text);
        mOkTv = contentView.findViewById(R.id.common_dialog_ok_btn);
        mCanselTv = contentView.findViewById(R.id.common_dialog_ok_cansel);
        searchIcon = contentView.findViewById(R.id.icon_search);
        searchIcon.start();
        // This global flag stays true until CallBack resets it.
        App.onSearch = true;
        EventBus.getDefault().register(this);


        createDialog(contentView);

        // A new address for each dialog. The same value goes into the MATCH message and into the
        // device saved on OK, so the stored device matches the message that was sent.
        address = AppUtil.getGUID();

        mHandler = new Handler();
        DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(address);
        deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.MATCH);
        // The task is built from the message bytes that deviceMessageUtil.init() produces for this
        // address.
        jobAsyncTask = new JobAsyncTask(mContext, deviceMessageUtil.init());
        jobAsyncTask.execute();
    }


    JobAsyncTask jobAsyncTask;

    /**
     * Undoes what initDialog set up: clears the search flag, unregisters from EventBus, and
     * schedules the stop.
     */
    public void CallBack() {
        App.onSearch = false;
        EventBus.getDefault().unregister(this);
        try {
            // Because of the handle flag, the task stop and StopListen run only once, even if
            // CallBack posts several of these runnables.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!handle) {
                        if (jobAsyncTask != null)
                            jobAsyncTask.setStop(true);
                        BluetoothAdapterUtil.Instance(mContext).StopListen();
                        handle = true;
                    }
                }
            }, 500);//延时0.5s执行
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler mHandler;
    Runnable r;

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);

    }

    private boolean run = true;

    @Override
    public void setCancelBtn(int textResId, View.OnClickListener cancelOnClickListener) {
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

    /**
     * Left empty, so the OK button keeps the style from its layout.
     */
    @Override
    public void setOkBtnStyleType(int type) {
    }

    private String address;
    /**
     * Starts false and becomes true after the first delayed stop in CallBack.
     */
    private boolean handle;

    @Override
    public void bindAllListeners() {
        mOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //==============add device=========
                List<BluetoothDevice> bluetoothDevices = App.initDevice(mContext);
                // The default name counts the stored devices. Example: with 2 stored, the new one
                // is named "新设备3".
                BluetoothDevice bluetoothDevice = new BluetoothDevice("新设备" + (bluetoothDevices.size() + 1), address);
                boolean can = true;
                // Compares by address, so opening the dialog twice gives two different addresses,
                // and both devices can be added.
                for (int i = 0; i < bluetoothDevices.size(); i++) {
                    if (bluetoothDevices.get(i).getAddress().equals(bluetoothDevice.getAddress()))
                        can = false;
                }
                if (can) {

                    bluetoothDevice.setChecked(1);
                    bluetoothDevice.setShare(0);
                    bluetoothDevices.add(bluetoothDevice);
                    HomeItemModel homeItemModel = new HomeItemModel();
                    // Every currently checked item is unchecked, both in the model and in storage
                    // through App.update, so only the new item ends up checked.
                    for (int i = 0; i < homeItemModels.size(); i++) {
                        if (homeItemModels.get(i).isChecked()) {
                            homeItemModels.get(i).setChecked(false);
                            homeItemModels.get(i).getBluetoothDevice().setChecked(0);
                            App.update(homeItemModels.get(i).getBluetoothDevice(), v.getContext());
                        }
                    }
                    // Resets the settings icon and text to their default colours.
                    CleanImage();
                    homeItemModel.setType(0);
                    homeItemModel.setBluetoothDevice(bluetoothDevice);
                    homeItemModel.setChecked(true);
                    homeItemModels.add(homeItemModel);
                    // The list is shown with a new adapter over the same list instead of notifying
                    // the old one. The scroll then brings the newly added last item into view.
                    homeRecyViewAdapter = new HomeRecyViewAdapter(recyclerView, homeItemModels, btn_setting_img, txt_setting);
                    recyclerView.setAdapter(homeRecyViewAdapter);
                    recyclerView.scrollToPosition(homeItemModels.size() - 1);
                    App.add(bluetoothDevice, mContext);
                }

                // Runs whether or not a device was added, so a duplicate address still goes
                // through the base OK handling.
                onOkClick(v);
            }
        });
        mCanselTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    @Override
    public void change() {
        // Forwards to the listener set through setEvent, if there is one.
        if (event != null) event.change();
    }

    @Override
    public void setEvent(ICommonDialog.OnChangeEvent event) {
        this.event = event;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluRxBean event) {

    }

    /**
     * Removes any tint from the settings icon and sets the label to a fixed colour.
     */
    private void CleanImage() {
        btn_setting_img.setColorFilter(null);
        txt_setting.setTextColor(Color.parseColor("#0B8978"));
    }
}
