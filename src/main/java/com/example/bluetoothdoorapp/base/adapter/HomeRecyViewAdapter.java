/*
 * Drives a device grid in a RecyclerView: each stored Bluetooth device gets a tile, and one extra
 * trailing tile opens a search dialog for adding devices. Tapping a device makes it the single
 * checked one, and long-pressing opens a rename or remove menu. Each change is written back
 * through App.update or App.remove before the grid is redrawn. The list passed in is shared with
 * the caller and the search dialog and is edited in place. Whether the checked device is shared
 * (getShare() == 1) also greys or restores the external settings icon and label.
 */
package com.example.bluetoothdoorapp.base.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.base.entry.HomeItemModel;
import com.example.bluetoothdoorapp.utils.BluetoothAdapterUtil;
import com.example.bluetoothdoorapp.view.widget.AnimatorImageView;
import com.example.bluetoothdoorapp.view.widget.EditTextDialog;
import com.example.bluetoothdoorapp.view.widget.SearchBluetoothDialog;
import com.example.bluetoothdoorapp.view.widget.ToastUtil;
import com.example.bluetoothdoorapp.view.widget.dialog.ICommonDialog;

import java.util.List;

public class HomeRecyViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Holds no view references; onBindViewHolder looks up the child views by id on every bind.
     */
    public class RecyViewHolder extends RecyclerView.ViewHolder {

        public RecyViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Returns the device of the most recent tap or menu choice, set even when the tapped device
     * was already checked; null until the first such action.
     */
    public HomeItemModel getCurrent() {
        return current;
    }

    /**
     * 当前的设备
     */
    private HomeItemModel current;
    /**
     * Only handed on to SearchBluetoothDialog when the add tile is tapped.
     */
    private RecyclerView recyclerView;
    /**
     * 适配器
     */
    HomeRecyViewAdapter adapter;
    /* 显示列表的 */
    private List<HomeItemModel> list;
    /* 设置的图片按钮 */
    ImageView btn_setting_img;
    /* 获取文字按钮 */
    TextView txt_setting;
    /**
     * Taken from the parent in onCreateViewHolder and used by the tap handler to save check
     * changes, so it is set once any tile has been created.
     */
    private Context context;

    /**
     * Keeps the references as given, without copying, so edits to the list here, in the caller or
     * in the search dialog all act on the same list.
     */
    public HomeRecyViewAdapter(RecyclerView recyclerView, List<HomeItemModel> list, ImageView btn_setting_img, TextView txt_setting) {
        this.recyclerView = recyclerView;
        this.list = list;
        this.btn_setting_img = btn_setting_img;
        this.txt_setting = txt_setting;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_view, parent, false);
        return new RecyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        // Positions 0 to size-1 are device tiles and position size is the add tile; for example,
        // with 3 devices, positions 0-2 show devices and position 3 shows the add icon.
        if (position < list.size()) {
            View view = holder.itemView;
            final TextView deviceName = view.findViewById(R.id.device_name);
            final AnimatorImageView imageView = view.findViewById(R.id.img_device);
            final ImageView icon_device_add = view.findViewById(R.id.icon_device_add);
            // Visibility is set both ways in each branch because the same position can switch
            // between device tile and add tile as the list grows or shrinks.
            icon_device_add.setVisibility(View.GONE);
            deviceName.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            deviceName.setText(list.get(position).getBluetoothDevice().getName());
            //是否选中
            if (list.get(position).isChecked()) {
                // A checked device shows the door animation drawable and the same color CleanImage
                // gives the settings label; the others get the default icon and the grey used by
                // SetImage.
                imageView.setImageResource(R.drawable.animator_door_icons);
                deviceName.setTextColor(0xFF0B8978);
            } else {
                imageView.setImageResource(R.mipmap.icon_device_default);
                deviceName.setTextColor(0xFF707070);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Records the tapped device before the check, so getCurrent reflects it
                        // even when re-tapping the already checked device, which changes nothing
                        // else.
                        current = list.get(position);
                        if (current.isChecked()) {
                            return;
                        } else {
                            //取消所有的选中
                            for (int i = 0; i < list.size(); i++) {
                                // Only items that were checked are unchecked and saved. Example:
                                // with item 0 checked, tapping item 2 saves item 0 as unchecked,
                                // then item 2 as checked.
                                if (list.get(i).isChecked()) {
                                    list.get(i).setChecked(false);
                                    list.get(i).getBluetoothDevice().setChecked(0);
                                    App.update(list.get(i).getBluetoothDevice(), context);
                                }
                            }
                            //选中当前选中的div
                            if (current.getBluetoothDevice().getShare() == 1) {
                                // A shared device (getShare() == 1) greys the settings icon and
                                // label; any other value restores them.
                                SetImage();
                            } else {
                                CleanImage();
                            }
                            // The in-memory flag and the device's stored checked value (1 or 0)
                            // are kept in step before saving.
                            current.setChecked(true);
                            current.getBluetoothDevice().setChecked(1);
                            App.update(current.getBluetoothDevice(), context);
                            // A full refresh is needed because both the old checked tile and the
                            // new one must be redrawn.
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any exception ends the tap with its stack trace printed; changes made
                        // before it remain.
                        e.printStackTrace();
                    }
                }
            });


            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu is built from rec_menu_item and anchored to the pressed tile.
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    MenuInflater inflater = popupMenu.getMenuInflater(); // 获取MenuInflater
                    inflater.inflate(R.menu.rec_menu_item, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                // current is set to the pressed device before either action, so
                                // rename and remove both act on it.
                                current = list.get(position);
                                switch (item.getItemId()) {
                                    case R.id.editItem:
                                        //加入编辑图标
                                        EditTextDialog dialog = new EditTextDialog(v.getContext());

                                        dialog.setTitleText("请输入设备名");
                                        dialog.setInfo("方便您记住哦~");

                                        // Both buttons only dismiss; the entered name reaches the
                                        // adapter through the OnChangeResult callback.
                                        dialog.setOkBtn("保存", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        dialog.setCancelBtn("取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        // Prefills the editor with the device's present name.
                                        dialog.setInit(list.get(position).getBluetoothDevice().getName());
                                        dialog.setOnChangeResult(new EditTextDialog.OnChangeResult() {
                                            @Override
                                            public void result(String text) {
                                                // Null or empty input leaves the name unchanged and
                                                // only shows a prompt.
                                                if (text == null || text.equals("")) {
                                                    ToastUtil.show(v.getContext(), "请输入设备名");
                                                } else {
                                                    current.getBluetoothDevice().setName(text);
                                                    App.update(current.getBluetoothDevice(), v.getContext());
                                                    // Only this tile is redrawn, since the checked state
                                                    // is not affected by a rename.
                                                    notifyItemChanged(position);
                                                }
                                            }
                                        });
                                        dialog.setCanceledOnTouchOutside(true);
                                        dialog.show();

                                        break;
                                    case R.id.removeItem:
                                        //移除图标
                                        boolean canset = false;
                                        // The checked state must be read before removal, since the
                                        // item is gone afterwards.
                                        if (list.get(position).isChecked()) {
                                            canset = true;
                                        }
                                        list.remove(position);
                                        notifyItemRemoved(position);
                                        // current still holds the removed item, so its address is
                                        // available for deleting the stored record.
                                        App.remove(current.getBluetoothDevice().getAddress(), v.getContext());
                                        if (canset) {
                                            // When the removed device was checked, the last
                                            // remaining device becomes checked and the others
                                            // unchecked; an empty list skips the loop. Example:
                                            // removing checked device 0 of 3 leaves two, so index
                                            // 0 is unchecked and index 1 is checked and saved.
                                            for (int i = 0; i < list.size(); i++) {
                                                if (i == list.size() - 1) {
                                                    if (list.get(i).getBluetoothDevice().getShare() == 1) {
                                                        SetImage();
                                                    } else {
                                                        CleanImage();
                                                    }
                                                    list.get(i).setChecked(true);
                                                    list.get(i).getBluetoothDevice().setChecked(1);
                                                    App.update(list.get(i).getBluetoothDevice(), v.getContext());
                                                } else {
                                                    list.get(i).setChecked(false);
                                                    // Other devices are saved only when their stored
                                                    // flag was 1, so unchanged devices are not written.
                                                    if (list.get(i).getBluetoothDevice().getChecked() == 1) {
                                                        list.get(i).getBluetoothDevice().setChecked(0);
                                                        App.update(list.get(i).getBluetoothDevice(), v.getContext());
                                                    }
                                                }
                                            }
                                        }
                                        // A full refresh follows the item-level removal notice so
                                        // the new checked state and the shifted add tile are
                                        // redrawn.
                                        notifyDataSetChanged();
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;

                        }
                    });
                    popupMenu.show();
                    // Returning true consumes the long press so the tap handler does not also run.
                    return true;
                }
            });

        } else {
            View view = holder.itemView;
            final TextView deviceName = view.findViewById(R.id.device_name);
            AnimatorImageView imageView = view.findViewById(R.id.img_device);
            final ImageView icon_device_add = view.findViewById(R.id.icon_device_add);
            //如果是最后一项则显示最后一项添加蓝色图标。
            icon_device_add.setVisibility(View.VISIBLE);
            //其他项目不显示
            deviceName.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding requires Bluetooth to be on; otherwise only a prompt is shown.
                    if (!BluetoothAdapterUtil.Instance(v.getContext()).blueisenable()) {
                        ToastUtil.show(v.getContext(), "请先开启蓝牙");
                        return;
                    }
                    // 添加蓝牙
                    final SearchBluetoothDialog dialog = new SearchBluetoothDialog(v.getContext(), HomeRecyViewAdapter.this, recyclerView, list, btn_setting_img, txt_setting);
                    // The dialog receives this adapter, the shared list and the settings views, so
                    // it works on the same data and views as this adapter.
                    dialog.setTitleText("智能匹配设备");
                    dialog.setOkBtn("完成匹配", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelBtn("取消匹配", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // 设置更改事件---可及时更改列表
                    dialog.setEvent(new ICommonDialog.OnChangeEvent() {
                        @Override
                        public void change() {
                            // Redraws every tile whenever the dialog reports a change, keeping the
                            // grid in step while the dialog is still open.
                            notifyDataSetChanged();
                        }
                    });

                    // 销毁监听
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // CallBack runs on every dismissal, whether by either button or by a
                            // touch outside.
                            dialog.CallBack();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Replaces any long-press handler left from an earlier device binding of this
                    // view with one that does nothing.
                    return true;
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the trailing add tile, so an empty list still shows it.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Each position is its own view type, so RecyclerView reuses a holder only at the position
        // it was created for.
        return position;
    }

    /**
     * 设置共享按钮
     */
    private void SetImage() {
        // Zero saturation turns the matrix into a greyscale filter for the settings icon.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
        btn_setting_img.setColorFilter(grayColorFilter);
        txt_setting.setTextColor(Color.parseColor("#707070"));
    }

    /**
     * 设置自身的按钮
     */
    private void CleanImage() {
        // Removing the filter returns the icon to its own colors.
        btn_setting_img.setColorFilter(null);
        txt_setting.setTextColor(Color.parseColor("#0B8978"));
    }


}
