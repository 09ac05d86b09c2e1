/*
 * Lets the user change the settings of one Bluetooth door device that a caller hands over through
 * setItemModel before this screen opens. onCreate fills the labels from the stored values and
 * wires six rows and two AmountView counters. onClick opens a bottom menu for the tapped row. Each
 * menu choice or counter change builds a DeviceMessageUtil for the device address, runs it in a
 * JobAsyncTask, writes the new value into the device object, saves it through App.update and then
 * calls Stop. The handle flag lets only one command run at a time: it is true when idle, each
 * handler sets it to false, and a delayed runnable inside Stop sets it back to true.
 */
package com.example.bluetoothdoorapp.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.base.BaseAppCompatActivity;
import com.example.bluetoothdoorapp.base.entry.HomeItemModel;
import com.example.bluetoothdoorapp.utils.BluetoothAdapterUtil;
import com.example.bluetoothdoorapp.utils.DeviceMessageUtil;
import com.example.bluetoothdoorapp.utils.JobAsyncTask;
import com.example.bluetoothdoorapp.view.widget.AmountView;
import com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu.BottomMenuFragment;
import com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu.MenuItem;
import com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu.MenuItemOnClickListener;

import java.util.ArrayList;
import java.util.List;

import recycleview.huanglinqing.com.dialogutils.DialogUtils;

public class DeviceSettingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Rows that open the menus. item_device_up also gets this activity as its click listener, but
     * onClick has no branch for its id, so a tap on it does nothing.
     */
    LinearLayout item_device_type, item_device_hinder, item_device_up, item_device_video, item_glass_type, item_alloy_type;
    /**
     * Labels beside the rows. Each shows the text of the menu item that matches the stored value,
     * set in onCreate and replaced when the user picks an item.
     */
    TextView item_txt_device_type, item_txt_device_hinder, item_txt_device_video, item_txt_glass_type, item_txt_alloy_type;
    /**
     * Counters for the up and down sensitivity. A change sends one of two messages, chosen only by
     * whether the new amount is 0, and stores the amount itself.
     */
    private AmountView mAmountView, itemDeviceDown;
    /**
     * Loading dialog of the command now running. A handler sets it when it starts a command, and
     * the second runnable in Stop dismisses it and sets it back to null.
     */
    private AlertDialog alertDialog;

    /**
     * Must be called with the device before this screen starts, because onCreate closes the screen
     * at once when the stored model is null.
     */
    public static void setItemModel(HomeItemModel itemModel) {
        DeviceSettingActivity.itemModel = itemModel;
    }

    /**
     * Shared by all instances and never cleared here. When it is null, as in a screen the system
     * rebuilds after the process was ended, onCreate closes the screen; the click handlers also
     * check for null.
     */
    private static HomeItemModel itemModel;
    /**
     * Created while the activity object is built, on the main thread, so the delayed runnables
     * from Stop run there too and can touch the dialog and the fields.
     */
    private Handler mHandler = new Handler();
    /**
     * Task of the command now running. The first runnable in Stop marks it stopped and clears it
     * if the screen is still busy after one second.
     */
    private JobAsyncTask jobAsyncTask;

    // Stops listening after a delay, then releases the pending task and the loading dialog
    public void Stop(View v) {
        // After 1000 ms, if the screen is still busy, this stops listening and tells the task to
        // stop. It leaves handle false, so input is still refused.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!handle) {
                    BluetoothAdapterUtil.Instance(v.getContext()).StopListen();
                    if (jobAsyncTask != null) {
                        jobAsyncTask.setStop(true);
                        jobAsyncTask = null;
                    }
                }
            }
        }, 1000);
        // After 2500 ms, if still busy, this stops listening again, sets handle to true so the
        // next command may start, and closes the loading dialog. Only this step frees the screen,
        // so each command blocks new input for about 2.5 seconds from the call to Stop.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!handle) {
                    BluetoothAdapterUtil.Instance(v.getContext()).StopListen();
                    handle = true;
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }
            }
        }, 2500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops listening whenever the screen leaves the foreground. It does not change handle or
        // cancel runnables that Stop has already posted.
        BluetoothAdapterUtil.Instance(this).StopListen();
    }

    /**
     * Idle flag. It is false from construction until the end of onCreate, and after that it is
     * true whenever no command runs. Every handler returns early while it is false, so taps and
     * counter changes in the 2.5 second window after a command are ignored.
     */
    boolean handle;

    @Override
    public void onClick(View v) {
        // Any exception thrown while a menu is built or shown is caught here and only logged, so
        // the tap then has no visible effect.
        try {
            // Two choices. The first sends ONBACK and stores hinder 0, and the second sends ONDOWN
            // and stores hinder 1. onCreate maps 0 back to the first label and any other value to
            // the second.
            if (v.getId() == R.id.item_device_hinder) {
                final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                List<MenuItem> menuItemList = new ArrayList<>();
                MenuItem menuItem = new MenuItem();
                menuItem.setText("反弹");
                MenuItem menuItem1 = new MenuItem();
                menuItem1.setText("停止");
                menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        // A null model skips the command, and the label stays unchanged because
                        // the update sits inside this block.
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            // The flag is claimed before any work starts, so a second tap is
                            // turned away by the check above until Stop frees the screen.
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            // The message is built for the stored device's address. JobAsyncTask
                            // is created with whatever init() returns and then executed.
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.ONBACK);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            // The stored value and the saved copy change right after the task
                            // starts, without waiting for the device to reply.
                            itemModel.getBluetoothDevice().setHinder(0);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            // The label takes its text from the menu item passed to this callback.
                            item_txt_device_hinder.setText(menuItem.getText());
                            // Schedules the release of the flag, the task and the dialog.
                            Stop(v);
                        }
                    }
                });
                // The same steps as the first item, with ONDOWN and hinder 1.
                menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.ONDOWN);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setHinder(1);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            item_txt_device_hinder.setText(menuItem.getText());
                            Stop(v);
                        }
                    }
                });

                menuItemList.add(menuItem);
                menuItemList.add(menuItem1);
                bottomMenuFragment.setMenuItems(menuItemList);
                bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
            } else if (v.getId() == R.id.item_device_type) {
                final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                List<MenuItem> menuItemList = new ArrayList<>();

                MenuItem menuItem_A = new MenuItem();
                menuItem_A.setText("模式四");
                MenuItem menuItem_B = new MenuItem();
                menuItem_B.setText("模式五");
                MenuItem menuItem_C = new MenuItem();
                menuItem_C.setText("模式六");

                menuItem_A.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_A) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        // In this menu and the glass and alloy menus, the label update sits after
                        // this block. So it runs when the command was sent or when the model is
                        // null, but not when the busy check returns early.
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.SensitiveType_A);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            // Example: picking the first mode stores 2, and on the next visit
                            // onCreate reaches its else branch and shows the first label again.
                            itemModel.getBluetoothDevice().setDeviceType(2);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        // Takes the text from menuItem_A in the enclosing scope rather than from
                        // the callback parameter. Both refer to the item the listener was built
                        // for.
                        item_txt_device_type.setText(menuItem_A.getText());
                    }
                });
                // The second mode sends SensitiveType_B and stores deviceType 1.
                menuItem_B.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_B) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.SensitiveType_B);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setDeviceType(1);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        item_txt_device_type.setText(menuItem_B.getText());
                    }
                });
                // The third mode sends SensitiveType_C and stores deviceType 0.
                menuItem_C.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_C) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.SensitiveType_C);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setDeviceType(0);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        item_txt_device_type.setText(menuItem_C.getText());
                    }
                });
                menuItemList.add(menuItem_A);
                menuItemList.add(menuItem_B);
                menuItemList.add(menuItem_C);
                bottomMenuFragment.setMenuItems(menuItemList);
                bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
            } else if (v.getId() == R.id.item_device_video) {
                final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                List<MenuItem> menuItemList = new ArrayList<>();
                MenuItem menuItem = new MenuItem();
                menuItem.setText("关闭");
                MenuItem menuItem1 = new MenuItem();
                menuItem1.setText("打开");
                menuItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.VIDEOCLOSE);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            // The close choice stores 1, so a useVideo of 1 stands for the closed
                            // state that onCreate shows.
                            itemModel.getBluetoothDevice().setUseVideo(1);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            item_txt_device_video.setText(menuItem.getText());
                            Stop(v);
                        }
                    }
                });
                // The open choice sends VIDEOOPEN and stores useVideo 0.
                menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem1) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.VIDEOOPEN);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setUseVideo(0);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            item_txt_device_video.setText(menuItem.getText());
                            Stop(v);
                        }
                    }
                });

                menuItemList.add(menuItem);
                menuItemList.add(menuItem1);
                bottomMenuFragment.setMenuItems(menuItemList);
                bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
            } else if (v.getId() == R.id.item_glass_type) {
                final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                List<MenuItem> menuItemList = new ArrayList<>();
                MenuItem menuItem_A = new MenuItem();
                menuItem_A.setText("模式一");
                MenuItem menuItem_B = new MenuItem();
                menuItem_B.setText("模式二");
                MenuItem menuItem_C = new MenuItem();
                menuItem_C.setText("模式三");
                menuItem_A.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_A) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.GlassDoorType_A);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setGlassType(0);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        item_txt_glass_type.setText(menuItem_A.getText());
                    }
                });
                // Glass mode B stores glassType 1.
                menuItem_B.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_B) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.GlassDoorType_B);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setGlassType(1);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        item_txt_glass_type.setText(menuItem_B.getText());
                    }
                });
                // Glass mode C stores glassType 2. onCreate also shows any value above 2 with this
                // label.
                menuItem_C.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_C) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.GlassDoorType_C);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setGlassType(2);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        item_txt_glass_type.setText(menuItem_C.getText());
                    }
                });
                menuItemList.add(menuItem_A);
                menuItemList.add(menuItem_B);
                menuItemList.add(menuItem_C);
                bottomMenuFragment.setMenuItems(menuItemList);
                bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
            } else if (v.getId() == R.id.item_alloy_type) {
                final BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                List<MenuItem> menuItemList = new ArrayList<>();
                MenuItem menuItem_A = new MenuItem();
                menuItem_A.setText("小");
                MenuItem menuItem_B = new MenuItem();
                menuItem_B.setText("中");
                MenuItem menuItem_C = new MenuItem();
                menuItem_C.setText("大");
                menuItem_A.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_A) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.AlloyDoorType_A);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setAlloyType(0);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        item_txt_alloy_type.setText(menuItem_A.getText());
                    }
                });
                // The middle size stores alloyType 1.
                menuItem_B.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_B) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.AlloyDoorType_B);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setAlloyType(1);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        item_txt_alloy_type.setText(menuItem_B.getText());
                    }
                });
                // The largest size stores alloyType 2. onCreate also shows any other value outside
                // 0 and 1 with this label.
                menuItem_C.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuItem_C) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        if (itemModel != null) {
                            if (!handle) {
                                return;
                            }
                            handle = false;
                            alertDialog = DialogUtils.dialogloading(v.getContext(), "请稍等...", false, false);
                            DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                            deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.AlloyDoorType_C);
                            jobAsyncTask = new JobAsyncTask(v.getContext(), deviceMessageUtil.init());
                            jobAsyncTask.execute();
                            itemModel.getBluetoothDevice().setAlloyType(2);
                            App.update(itemModel.getBluetoothDevice(), v.getContext());
                            Stop(v);
                        }
                        item_txt_alloy_type.setText(menuItem_C.getText());
                    }
                });
                menuItemList.add(menuItem_A);
                menuItemList.add(menuItem_B);
                menuItemList.add(menuItem_C);
                bottomMenuFragment.setMenuItems(menuItemList);
                bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
            }
        } catch (Exception e) {
            // Logs a fixed tag and message. The caught exception is not passed to the log.
            Log.e("设备参数设置", "发生错误");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips every view lookup and listener below, so the rest of onCreate can
        // use itemModel without testing it.
        if (itemModel == null) {
            finish();
            return;
        }
        titlebar.setTitle("设备参数设定");
        item_device_hinder = findViewById(R.id.item_device_hinder);
        item_device_type = findViewById(R.id.item_device_type);
        item_device_up = findViewById(R.id.item_device_up);
        item_device_video = findViewById(R.id.item_device_video);
        item_glass_type = findViewById(R.id.item_glass_type);
        item_alloy_type = findViewById(R.id.item_alloy_type);
        item_txt_device_type = findViewById(R.id.item_txt_device_type);
        item_txt_device_hinder = findViewById(R.id.item_txt_device_hinder);
        item_txt_glass_type = findViewById(R.id.item_txt_glass_type);
        item_txt_alloy_type = findViewById(R.id.item_txt_alloy_type);
        mAmountView = findViewById(R.id.amount);
        itemDeviceDown = findViewById(R.id.amount_down);
        item_txt_device_video = findViewById(R.id.item_txt_device_video);
        // All six rows share this activity as their listener, and onClick tells them apart by view
        // id.
        item_device_hinder.setOnClickListener(this);
        item_device_type.setOnClickListener(this);
        item_device_up.setOnClickListener(this);
        item_device_video.setOnClickListener(this);
        item_glass_type.setOnClickListener(this);
        item_alloy_type.setOnClickListener(this);
        // Labels are set from the stored values only, and no command is sent. handle is still
        // false at this point.
        if (itemModel.getBluetoothDevice().getDeviceType() == 0) {
            item_txt_device_type.setText("模式六");
        } else if (itemModel.getBluetoothDevice().getDeviceType() == 1) {
            item_txt_device_type.setText("模式五");
        } else {
            item_txt_device_type.setText("模式四");
        }
        if (itemModel.getBluetoothDevice().getGlassType() == 0) {
            item_txt_glass_type.setText("模式一");
        } else if (itemModel.getBluetoothDevice().getGlassType() == 1) {
            item_txt_glass_type.setText("模式二");
        } else {
            item_txt_glass_type.setText("模式三");
        }
        if (itemModel.getBluetoothDevice().getAlloyType() == 0) {
            item_txt_alloy_type.setText("小");
        } else if (itemModel.getBluetoothDevice().getAlloyType() == 1) {
            item_txt_alloy_type.setText("中");
        } else {
            item_txt_alloy_type.setText("大");
        }
        // Only 0 maps to the first hinder label, and any other value shows the second.
        if (itemModel.getBluetoothDevice().getHinder() == 0) {
            item_txt_device_hinder.setText("反弹");
        } else {
            item_txt_device_hinder.setText("停止");
        }
        if (itemModel.getBluetoothDevice().getUseVideo() == 1) {
            item_txt_device_video.setText("关闭");
        } else {
            item_txt_device_video.setText("打开");
        }
        // Counter listeners are attached while handle is still false, so any change reported
        // before the end of onCreate meets the early return and sends nothing.
        mAmountView.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                if (itemModel != null) {
                    if (!handle) {
                        return;
                    }
                    handle = false;
                    alertDialog = DialogUtils.dialogloading(view.getContext(), "请稍等...", false, false);
                    DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                    // Only a new amount of exactly 0 selects the Down message, and every other
                    // amount sends UpSensitivityUp. For example, an amount of 2 sends Up, and an
                    // amount of 0 sends Down.
                    if (amount == 0) {
                        deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.UpSensitivityDown);
                    } else {
                        deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.UpSensitivityUp);
                    }
                    jobAsyncTask = new JobAsyncTask(view.getContext(), deviceMessageUtil.init());
                    jobAsyncTask.execute();
                    // The stored value is the amount itself, not just the direction that was sent
                    // to the device.
                    itemModel.getBluetoothDevice().setUpSensitivity(amount);
                    App.update(itemModel.getBluetoothDevice(), view.getContext());
                    Stop(view);
                }
            }
        });
        // The same steps for the down counter, using the DownSensitivity messages and
        // setDownSensitivity.
        itemDeviceDown.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                if (itemModel != null) {
                    if (!handle) {
                        return;
                    }
                    handle = false;
                    alertDialog = DialogUtils.dialogloading(view.getContext(), "请稍等...", false, false);
                    DeviceMessageUtil deviceMessageUtil = new DeviceMessageUtil(itemModel.getBluetoothDevice().getAddress());
                    if (amount == 0) {
                        deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.DownSensitivityDown);
                    } else {
                        deviceMessageUtil.type(DeviceMessageUtil.DeviceMessageType.DownSensitivityUp);
                    }
                    jobAsyncTask = new JobAsyncTask(view.getContext(), deviceMessageUtil.init());
                    jobAsyncTask.execute();
                    itemModel.getBluetoothDevice().setDownSensitivity(amount);
                    App.update(itemModel.getBluetoothDevice(), view.getContext());
                    Stop(view);
                }
            }
        });
        // From here the screen is idle and accepts the first command.
        handle = true;

        // The back arrow in the title bar closes the screen.
        if (titlebar != null) {
            titlebar.setLeftImageResource(R.mipmap.icon_back);
            titlebar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout id handed to the base class. It must contain every id that onCreate looks up, or
        // the listener setup there fails on a null view.
        return R.layout.activity_device_setting;
    }
}
