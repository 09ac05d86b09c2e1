/*
 * Lets the user set two app-wide preferences kept in the AppBean from App: an auto-open time in
 * seconds and a shake level from 0 to 3, plus a button that opens an options web page through a
 * browser chooser. onCreateView writes the stored values into the labels and wires the buttons.
 * Every change reloads the AppBean, edits one field, saves it with App.SaveAppBean and rewrites
 * the matching label, and shake changes are also passed to ShakeService.setShakeThreshold.
 */
package com.example.bluetoothdoorapp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bluetoothdoorapp.App;
import com.example.bluetoothdoorapp.R;
import com.example.bluetoothdoorapp.base.BaseFragment;
import com.example.bluetoothdoorapp.base.entry.AppBean;
import com.example.bluetoothdoorapp.service.ShakeService;
import com.example.bluetoothdoorapp.view.widget.EditTextDialog;
import com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu.BottomMenuFragment;
import com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu.MenuItem;
import com.example.bluetoothdoorapp.view.widget.bottompopfragmentmenu.MenuItemOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment  {

    LinearLayout btn_autoopen;
    LinearLayout btn_shake;
    LinearLayout btn_app_opt;
    TextView txt_autoopen;
    TextView txt_shake;

    /**
     * The Activity whose fragment manager shows the shake menu. onCreate takes it from the fragment,
     * so a fragment the system rebuilds through the no-arg constructor has it too.
     */
    Activity context;

    AppBean appBean;

    /**
     * Used when the system recreates the fragment; onCreate supplies context from getActivity().
     */
    public SettingFragment(){
    }

    public SettingFragment(Activity context){
        this.context = context;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        appBean = App.getAppBean(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        btn_autoopen = view.findViewById(R.id.btn_autoopen);
        btn_shake = view.findViewById(R.id.btn_shake);
        btn_app_opt = view.findViewById(R.id.btn_app_opt);
        txt_autoopen = view.findViewById(R.id.txt_autoopen);
        txt_shake = view.findViewById(R.id.txt_shake);
        // Reloaded here, and captured as the auto-open dialog's initial text.
        AppBean appBean = App.getAppBean(view.getContext());
        // Shake levels 0 to 3 read off, light, medium and heavy; any other value leaves the label
        // text from the layout.
        if(appBean.getShakeType()==0){
            txt_shake.setText("摇一摇控制 [关]");
        }else if(appBean.getShakeType()==1){
            txt_shake.setText("摇一摇控制 [轻]");
        }else if(appBean.getShakeType()==2){
            txt_shake.setText("摇一摇控制 [中]");
        }else if(appBean.getShakeType()==3){
            txt_shake.setText("摇一摇控制 [重]");
        }
        // 0 means auto-open is off; any other value is shown in seconds, so 5 reads "[5秒]".
        if(appBean.getAutoOpen()==0){
            txt_autoopen.setText("自动开门 [关]");
        }else {
            txt_autoopen.setText("自动开门 ["+appBean.getAutoOpen()+"秒]");
        }
        btn_autoopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditTextDialog dialog = new EditTextDialog(v.getContext());
                dialog.setTitleText("请输入秒数");
                dialog.setInfo("如果不设置，请留空或填0");
                // Both buttons only dismiss; saving happens in the OnChangeResult callback below.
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
                // The field is prefilled with the current value, so an off setting shows "0".
                dialog.setInit(appBean.getAutoOpen()+"");
                dialog.setOnChangeResult(new EditTextDialog.OnChangeResult() {
                    @Override
                    public void result(String text) {
                        // A fresh AppBean is loaded so the edit starts from what is stored.
                        AppBean appBean=App.getAppBean(v.getContext());
                        // Null or empty input turns auto-open off and labels it off.
                        if(text ==null || text.equals("")){
                            appBean.setAutoOpen(0);
                            txt_autoopen.setText("自动开门 [关]");
                        }else{
                            // Input that does not parse, such as "abc" or "99999999999", is logged
                            // and saved as 0 but labelled "[0秒]" rather than off; a negative such
                            // as "-3" parses and is stored as -3.
                            int autoOpenTime=0;
                            try
                            {
                                autoOpenTime = Integer.parseInt(text);
                            }
                            catch(Exception e)
                            {
                               Log.e("设置参数", "发生错误" );
                            }

                            appBean.setAutoOpen(autoOpenTime);
                            txt_autoopen.setText("自动开门 ["+autoOpenTime+"秒]");
                        }
                        App.cleanAppBean();
                        App.SaveAppBean(v.getContext(),appBean);
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        btn_shake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The four items in order map to shake levels 0 to 3; each click saves that
                    // level, updates the label and passes the level to
                    // ShakeService.setShakeThreshold.
                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                    List<MenuItem> menuItemList = new ArrayList<>();
                    final MenuItem menuItem1 = new MenuItem();
                    menuItem1.setText("关");
                    final MenuItem menuItem2 = new MenuItem();
                    menuItem2.setText("轻");
                    final MenuItem menuItem3 = new MenuItem();
                    menuItem3.setText("中");
                    final MenuItem menuItem4 = new MenuItem();
                    menuItem4.setText("重");
                    menuItemList.add(menuItem1);
                    menuItemList.add(menuItem2);
                    menuItemList.add(menuItem3);
                    menuItemList.add(menuItem4);

                    // Each listener is built with the menu fragment and its own item, and receives
                    // that item back in onClickMenuItem.
                    menuItem1.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem1) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            Log.i("", "onClickMenuItem: ");
                            AppBean appBean = App.getAppBean(view.getContext());
                            appBean.setShakeType(0);
                            App.SaveAppBean(view.getContext(),appBean);
                            // The label reuses the item's text, so it matches the wording
                            // onCreateView gives the stored level.
                            txt_shake.setText("摇一摇控制 ["+menuItem.getText()+"]");
                            ShakeService.setShakeThreshold(0);
                        }
                    });
                    menuItem2.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem2) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            Log.i("", "onClickMenuItem: ");
                            AppBean appBean = App.getAppBean(view.getContext());
                            appBean.setShakeType(1);
                            App.SaveAppBean(view.getContext(),appBean);
                            txt_shake.setText("摇一摇控制 ["+menuItem.getText()+"]");
                            ShakeService.setShakeThreshold(1);
                        }
                    });
                menuItem3.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem3) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        AppBean appBean = App.getAppBean(view.getContext());
                        appBean.setShakeType(2);
                        App.SaveAppBean(view.getContext(),appBean);
                        txt_shake.setText("摇一摇控制 ["+menuItem.getText()+"]");
                        ShakeService.setShakeThreshold(2);
                    }
                });
                menuItem4.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment,menuItem4) {
                    @Override
                    public void onClickMenuItem(View v, MenuItem menuItem) {
                        Log.i("", "onClickMenuItem: ");
                        AppBean appBean = App.getAppBean(view.getContext());
                        appBean.setShakeType(3);
                        App.SaveAppBean(view.getContext(),appBean);
                        txt_shake.setText("摇一摇控制 ["+menuItem.getText()+"]");
                        ShakeService.setShakeThreshold(3);
                    }
                });
                    bottomMenuFragment.setMenuItems(menuItemList);

                // Shown through the framework fragment manager of the Activity taken in onCreate.
                bottomMenuFragment.show(context.getFragmentManager(), "BottomMenuFragment");
            }
        });

        btn_app_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web page through a chooser; any exception while starting it is
                // printed instead of crashing the fragment.
                try{
                    Intent  intent=new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url=Uri.parse("http://vendor.example/app/opt.html");
                    intent.setData(content_url);
                    startActivity(Intent.createChooser(intent, "请选择浏览器"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
