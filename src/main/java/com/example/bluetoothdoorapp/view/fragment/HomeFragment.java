/*
 * Shows the saved Bluetooth devices as a horizontal selectable list and turns presses on a
 * four-segment round menu into device commands. onCreateView builds the list from App.initDevice
 * and wires the menu, share and setting buttons; every handler finds the selected device by
 * scanning list for its first checked item. Pressing a segment stops any running JobAsyncTask and
 * starts a new one carrying an UP, STOP, DOWN or LOCK message for the selected address, and
 * releasing schedules a stop 800 ms later. An EventBus BluetoothDevice event adds that device as
 * the new selection; the subscription lasts from onCreateView until onDestroy.
 */
package com.example.bluetoothdoorapp.view.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.base.BaseFragment;
import com.example.bluetoothdoorapp.base.adapter.HomeRecyViewAdapter;
import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;
import com.example.bluetoothdoorapp.base.entry.HomeItemModel;
import com.example.bluetoothdoorapp.utils.BluetoothAdapterUtil;
import com.example.bluetoothdoorapp.utils.DeviceMessageUtil;
import com.example.bluetoothdoorapp.utils.JobAsyncTask;
import com.example.bluetoothdoorapp.utils.MediaUtil;
import com.example.bluetoothdoorapp.view.activity.DeviceSettingActivity;
import com.example.bluetoothdoorapp.view.widget.DLRoundMenu;
import com.example.bluetoothdoorapp.view.widget.DeviceQrcodeDialog;
import com.example.bluetoothdoorapp.view.widget.ToastUtil;
import com.example.bluetoothdoorapp.view.widget.dialog.ICommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment  {
    RecyclerView recyclerView;

    LinearLayout btn_setting;
    LinearLayout btn_share;
    DLRoundMenu dlRoundMenuView;
    ImageView btn_setting_img;
    TextView txt_setting;

    /**
     * Runs the delayed stop that OnMenuUp schedules 800 ms after a segment is released.
     */
    private Handler mHandler = new Handler();

    /**
     * Only cleared here, on the STOP and LOCK presses; nothing in this class posts to it.
     */
    private Handler animatorHandler = new Handler();

    /**
     * The command task started by the most recent press; it is replaced on each press and told to
     * stop on the next press, on pause, or by the delayed stop after release.
     */
    JobAsyncTask jobAsyncTask;

    /**
     * Gates the 800 ms delayed stop: release sets it true, and starting a command sets it false,
     * so a new press inside that window keeps the pending runnable from stopping the new task.
     */
    private boolean handle;

    private boolean isOnclick;

    /**
     * Time in milliseconds of the previous press, compared with the current one to decide whether
     * the press sound plays.
     */
    private long lastClickTime = 0;

    private int onclickBtn;

    HomeRecyViewAdapter adapter;

    /**
     * Items behind the adapter; onMessageEvent replaces the whole list, and the listeners read
     * this field on each click, so they always see the current one.
     */
    List<HomeItemModel> list;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the running command task to stop once the fragment leaves the foreground.
        if(jobAsyncTask != null){
            jobAsyncTask.setStop(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        btn_setting = view.findViewById(R.id.btn_setting);
        btn_share = view.findViewById(R.id.btn_share);
        dlRoundMenuView = view.findViewById(R.id.dl_rmv);
        btn_setting_img = view.findViewById(R.id.btn_setting_img);
        txt_setting = view.findViewById(R.id.txt_setting);
        // Sizes the round menu as a square at 70% of the smaller of the screen width and the
        // height less 200 px; for 1080x2340 that is min(756, 2140*7/10 = 1498) = 756 px per side.
        ViewGroup.LayoutParams layoutParams = dlRoundMenuView.getLayoutParams();
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels*7/10;
        int height = (dm.heightPixels-200)*7/10;
        if(width>height){
            layoutParams.width = height;
            layoutParams.height = height;
        }else {
            layoutParams.width = width;
            layoutParams.height = width;
        }
        // Segment indexes 0 to 3 line up with the down listener's mapping to UP, STOP, DOWN and
        // LOCK; segments 0 and 2 share the same icon.
        dlRoundMenuView.setRoundMenuDrawable(0,getContext().getDrawable(R.mipmap.icon_go));
        dlRoundMenuView.setRoundMenuDrawable(1,getContext().getDrawable(R.mipmap.icon_stop));
        dlRoundMenuView.setRoundMenuDrawable(2,getContext().getDrawable(R.mipmap.icon_go));
        dlRoundMenuView.setRoundMenuDrawable(3,getContext().getDrawable(R.mipmap.icon_lock));
        // Guarded because onCreateView can run again while the fragment lives, and registering the
        // same subscriber twice is not allowed; unregistering happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        handle=true;
        dlRoundMenuView.setOnMenuUpListener(new DLRoundMenu.OnMenuUpListener() {
            @Override
            public void OnMenuUp(int index) {
                // Release marks handle true and queues a stop; if another press arrives before 800
                // ms it sets handle false and the queued runnable does nothing.
                handle=true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * 松手后到达时间，发送停止信号
                         */
                        if(handle){
                            if(jobAsyncTask != null){
                                /**设置停止状态*/
                                jobAsyncTask.setStop(true);
                            }
                        }
                    }
                },800);
            }
        });
        dlRoundMenuView.setOnMenuDownListener(new DLRoundMenu.OnMenuDownListener() {
            @Override
            public void OnMenuDown(int index) {
                isOnclick = true; onclickBtn = index;
                // The same two checks appear in every handler: an empty list shows "please add a
                // device first", and no checked item shows "please select a device first".
                if(list.size()==0){
                    ToastUtil.show(getContext(),"请先添加设备");return;
                }
                int checkDevice = -1;
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i).isChecked()){
                        checkDevice = i;
                        break;
                    }
                }
                if(checkDevice==-1){
                    ToastUtil.show(getContext(),"请先选择设备");return;
                }
                // Decides whether MediaUtil.Play sounds for this press, then records the press
                // time for the next comparison.
                long curClickTime = System.currentTimeMillis();
                if(curClickTime - lastClickTime>100 || onclickBtn==index){
                    isOnclick= false;onclickBtn=-1;MediaUtil.Play(getContext());
                }
                lastClickTime= curClickTime;
                // Any earlier task is stopped before the field is overwritten, so at most one
                // command task is left running by this fragment.
                if(jobAsyncTask != null){
                    handle=true;
                    jobAsyncTask.setStop(true);
                }
                if(!handle){
                    return;
                }
                // Bluetooth listening is stopped before sending, and handle is cleared so a stop
                // still queued from the last release skips the new task.
                BluetoothAdapterUtil.Instance(view.getContext()).StopListen();
                handle=false;
                /**
                 * 按下按钮，向选中设备发送对应指令
                 */
                if(index==0){
                   DeviceMessageUtil deviceMessageUtil =  new DeviceMessageUtil(list.get(checkDevice).getBluetoothDevice().getAddress());
                   deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.UP);
                   jobAsyncTask = new JobAsyncTask(view.getContext(),deviceMessageUtil.init());
                   jobAsyncTask.execute();
                }else if(index==1){
                    DeviceMessageUtil deviceMessageUtil =  new DeviceMessageUtil(list.get(checkDevice).getBluetoothDevice().getAddress());
                    deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.STOP);
                    jobAsyncTask = new JobAsyncTask(view.getContext(),deviceMessageUtil.init());
                    jobAsyncTask.execute();
                    animatorHandler.removeCallbacksAndMessages(null);
                }else if(index==2){
                    DeviceMessageUtil deviceMessageUtil =  new DeviceMessageUtil(list.get(checkDevice).getBluetoothDevice().getAddress());
                    deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.DOWN);
                    jobAsyncTask = new JobAsyncTask(view.getContext(),deviceMessageUtil.init());
                    jobAsyncTask.execute();
                }else if(index==3){
                    DeviceMessageUtil deviceMessageUtil =  new DeviceMessageUtil(list.get(checkDevice).getBluetoothDevice().getAddress());
                    deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.LOCK);
                    jobAsyncTask = new JobAsyncTask(view.getContext(),deviceMessageUtil.init());
                    jobAsyncTask.execute();
                    animatorHandler.removeCallbacksAndMessages(null);
                }
            }
        });
        // Device cards scroll horizontally.
        LinearLayoutManager ms= new LinearLayoutManager(getContext());
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(ms);

        list = new ArrayList<>();
        /**
         * 初始化ui
         */
        List<BluetoothDevice> appBeanList = App.initDevice(getContext());
        // Item 0 is checked by default; a stored device with checked==1 takes the selection
        // instead, and since the loop does not break, the last such device wins. With four devices
        // and the third stored as checked, item 0 ends unchecked and item 2 checked.
        int checkDevice = -1;
        for (int i = 0; i < appBeanList.size(); i++) {
            HomeItemModel itemModel = new HomeItemModel();
            if(i==0){
                itemModel.setChecked(true);
            }else {
                itemModel.setChecked(false);
            }
            if(appBeanList.get(i).getChecked()==1){
                checkDevice = i;
            }
            itemModel.setType(0);
            itemModel.setBluetoothDevice(appBeanList.get(i));
            list.add(itemModel);
        }
        // With no stored selection the index falls back to 0, which the size check below keeps
        // from being read on an empty list.
        if(checkDevice!=-1){
            list.get(0).setChecked(false);
            list.get(checkDevice).setChecked(true);
        }else {
            checkDevice=0;
        }
        // A shared device (share==1) starts with the setting button greyed, matching the setting
        // handler's refusal for shared devices.
        if(list.size()>0 && list.get(checkDevice).getBluetoothDevice().getShare()==1){
            SetImage();
        }
        // The adapter is given the setting icon and label as well as the list.
        adapter  = new HomeRecyViewAdapter(recyclerView,list,btn_setting_img,txt_setting);
        recyclerView.setAdapter(adapter);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.size()==0){ ToastUtil.show(v.getContext(),"请先添加设备");return;}
                int checkDevice = -1;
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i).isChecked()){
                        checkDevice = i;
                        break;
                    }
                }
                if(checkDevice==-1){ToastUtil.show(v.getContext(),"请先选择设备");return;}
                // The QR code content is the device name and address joined by "[#]".
                final ICommonDialog dialog = new DeviceQrcodeDialog(v.getContext(),list.get(checkDevice).getBluetoothDevice().getName()+"[#]"+list.get(checkDevice).getBluetoothDevice().getAddress());
                dialog.setTitleText("授权二维码");
                dialog.setOkBtn("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The change event does nothing here.
                dialog.setEvent(new ICommonDialog.OnChangeEvent() {
                    @Override
                    public void change() {
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.size()==0){ ToastUtil.show(v.getContext(),"请先添加设备");return;}
                int checkDevice = -1;
                for (int i = 0; i < list.size(); i++) {
                    if(list.get(i).isChecked()){
                        checkDevice = i;
                        break;
                    }
                }
                if(checkDevice==-1){ToastUtil.show(v.getContext(),"请先选择设备");return;}
                // Shared devices show "shared devices cannot adjust parameters" and never reach
                // the settings screen.
                if(list.get(checkDevice).getBluetoothDevice().getShare()==1){
                    ToastUtil.show(v.getContext(),"分享设备不能调整参数~");return;
                }
                Intent toSetting = new Intent(v.getContext(), DeviceSettingActivity.class);
                // The chosen item goes to DeviceSettingActivity through a static setter rather
                // than an Intent extra, so it has to be set before startActivity.
                DeviceSettingActivity.setItemModel(list.get(checkDevice));
                startActivity(toSetting);
            }
        });
        return view;
    }

    /**
     * Runs on the main thread. Rebuilds the list from storage with every item unchecked, clearing
     * and saving checked==1 on any stored device, then appends the event's device as the checked
     * item. It saves that device with App.add, greys the setting button whatever its share value,
     * and scrolls to the new last card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothDevice device) {
        List<BluetoothDevice> appBeanList = App.initDevice(getContext());
        // Marked checked before App.add, so the stored copy is the one onCreateView selects the
        // next time the list is built.
        device.setChecked(1);
        list = new ArrayList<>();
        for (int i = 0; i < appBeanList.size(); i++) {
            HomeItemModel itemModel = new HomeItemModel();
            if(appBeanList.get(i).getChecked()==1){
                appBeanList.get(i).setChecked(0);
                App.update(appBeanList.get(i),getContext());
            }
            itemModel.setType(0);
            itemModel.setBluetoothDevice(appBeanList.get(i));
            list.add(itemModel);
        }
        HomeItemModel itemModel = new HomeItemModel();
        itemModel.setType(0);
        itemModel.setBluetoothDevice(device);
        itemModel.setChecked(true);
        list.add(itemModel);
        // A new adapter is set instead of notifying the old one, because list now refers to a new
        // object.
        adapter  = new HomeRecyViewAdapter(recyclerView,list,btn_setting_img,txt_setting);
        recyclerView.setAdapter(adapter);
        App.add(device,getContext());
        SetImage();
        recyclerView.scrollToPosition(list.size()-1);
    }
    /**
     * Greys the setting button by setting the icon's saturation to 0 and the label colour to grey;
     * nothing in this class restores the colour.
     */
    private void SetImage(){
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
        btn_setting_img.setColorFilter(grayColorFilter);
        txt_setting.setTextColor(Color.parseColor("#707070"));
    }
    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
