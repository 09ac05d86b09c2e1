/*
 * Main screen: it swaps two tab fragments in one container, asks for location permission and for
 * Bluetooth to be enabled, starts TimeRunService, and listens for screen on and off broadcasts
 * while alive. The title bar's right button launches a QR scan whose text, if well formed and new,
 * becomes a BluetoothDevice posted on the default EventBus rather than saved here. Request code 1
 * is shared by the Bluetooth-enable request and the scan, so onActivityResult separates them only
 * by whether result data is present. While the "umeng" preference is empty, a blocking dialog asks
 * for analytics consent.
 */
package com.example.bluetoothdoorapp;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.bluetoothdoorapp.base.BaseAppCompatActivity;
import com.example.bluetoothdoorapp.base.entry.BluetoothDevice;
import com.example.bluetoothdoorapp.receivers.ScreenStatusReceiver;
import com.example.bluetoothdoorapp.service.LocalService;
import com.example.bluetoothdoorapp.service.TimeRunService;
import com.example.bluetoothdoorapp.utils.BluetoothAdapterUtil;
import com.example.bluetoothdoorapp.utils.DeviceMessageUtil;
import com.example.bluetoothdoorapp.utils.SharedPreferenceUtil;
import com.example.bluetoothdoorapp.view.fragment.HomeFragment;
import com.example.bluetoothdoorapp.view.fragment.SettingFragment;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseAppCompatActivity {


    @BindView(R.id.fragment_vp)
    FrameLayout fragment;
    @BindView(R.id.tabs_rg)
    RadioGroup mTabRadioGroup;
    /**
     * Tab fragments keyed by the radio button id that selects them; each is created once per
     * activity instance and reused on every switch.
     */
    private SparseArray<Fragment> mFragments;
    private ScreenStatusReceiver mScreenStatusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initView();
        initblue();
        inittime();
        registSreenStatusReceiver();
        // The scan action: its result comes back to onActivityResult under request code 1.
        titlebar.setRightImageResource(R.mipmap.icon_scan);
        titlebar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanUtil.startScan(MainActivity.this, 1);
            }
        });

        // Only accepting in the dialog sets "umeng", so declining brings the prompt back on the
        // next creation.
        String umeng = SharedPreferenceUtil.getInstance(this).getString("umeng");
        if (umeng == null || umeng.equals("")) {
            dialog();
        }

    }

    /**
     * Called from onResume, so App.Run turns true each time this screen returns to the foreground;
     * nothing in this class sets it back to false.
     */
    private void init() {
        App.Run = true;
    }

    private void registSreenStatusReceiver() {
        mScreenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);// 开屏、锁屏的intent-filter
        registerReceiver(mScreenStatusReceiver, screenStatusIF);
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    private void inittime() {
        // Runs on each creation; a repeated startService delivers another start to the already
        // running service rather than creating a second one.
        Intent i = new Intent(this, TimeRunService.class);
        startService(i);
    }

    /**
     * Request code 0 is used, and no permission result callback is handled in this class.
     */
    private void initblue() {
        // 申请权限
        ActivityCompat.requestPermissions(this, new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);

    }

    private void initView() {
        mFragments = new SparseArray<>();
        mFragments.append(R.id.home_tab, new HomeFragment());
        mFragments.append(R.id.record_tab, new SettingFragment(this));
        mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every radio id in the group needs a fragment in mFragments, since a missing key
                // yields null for replace.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_vp, mFragments.get(checkedId)).commit();
            }
        });
        // Home is added directly at start-up, unless the system has restored a tab into the
        // container. Later tab switches replace the container with the fragment mapped to the
        // checked radio id.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_vp) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_vp, mFragments.get(R.id.home_tab)).commit();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        // Starts LocalService when the activity is destroyed so that work can continue after the
        // UI is gone. The screen receiver registered in onCreate is released here.
        super.onDestroy();
        unregisterReceiver(mScreenStatusReceiver);
        Intent i = new Intent(MainActivity.this, LocalService.class);
        startService(i);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start: with Bluetooth off the system enable prompt opens under request
        // code 1, otherwise the left icon shows Bluetooth as on straight away.
        if (!BluetoothAdapterUtil.Instance(this).blueisenable()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        } else {
            titlebar.setLeftImageResource(R.mipmap.icon_bluetooth_on);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listening stops whenever the screen leaves the foreground; nothing in this class
        // restarts it on resume.
        BluetoothAdapterUtil.Instance(this).StopListen();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: the activity finishes only after confirming, and the negative
        // button just closes the dialog.
        new AlertDialog.Builder(this).setTitle("确认要退出吗？")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“确认”后的操作
                        finish();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击“返回”后的操作,这里不设置没有任何操作
                    }
                }).show();
    }

    /**
     * Kept as fields so the button listeners in dialog() can dismiss the dialog they belong to.
     */
    Dialog dialog;
    View inflate;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result with code 1 marks Bluetooth as on; a successful scan also passes
        // this test, so the icon is set then too.
        if (resultCode == RESULT_OK && requestCode == 1) {
            titlebar.setLeftImageResource(R.mipmap.icon_bluetooth_on);
        }
        // Results without data stop here, whichever request produced them.
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == 1) {
                HmsScan obj = data.getParcelableExtra(ScanUtil.RESULT);
                if (obj != null) {
                    String result = obj.showResult;
                    if (result.equals("")) {
                        Toast.makeText(MainActivity.this, "扫码无结果", Toast.LENGTH_SHORT).show();
                    } else {
                        // Expected text is "name#address", optionally in brackets: "[Door#X1]"
                        // splits into "[Door" and "X1]", which become "Door" and "X1". Split drops
                        // trailing empty parts, so "Door#" gives one part and is rejected, as is
                        // "a#b#c" with three.
                        String[] s = result.split("[#]");
                        if (s.length != 2) {
                            Toast.makeText(MainActivity.this, "扫码格式不正确", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String name = s[0].replace("[", "");
                        String code = s[1].replace("]", "");
                        // The address must pass DeviceMessageUtil.tryParse before the duplicate
                        // lookup.
                        boolean rs = DeviceMessageUtil.tryParse(code);
                        if (rs) {
                            List<BluetoothDevice> ls = App.initDevice(this);
                            boolean canadd = true;
                            // Compares the scanned address with each saved device's address by
                            // exact string equality.
                            for (int i = 0; i < ls.size(); i++) {
                                if (ls.get(i).getAddress().equals(code)) {
                                    canadd = false;
                                }
                            }
                            if (canadd) {
                                // Marked as shared and handed to EventBus subscribers; this
                                // activity does not add it to App's saved list itself.
                                BluetoothDevice b = new BluetoothDevice(name, code);
                                b.setShare(1);
                                EventBus.getDefault().post(b);
                                Toast.makeText(MainActivity.this, "设备匹配成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this, "设备已存在", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "地址格式有误", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        }
    }

    public void dialog() {


        dialog = new Dialog(this, R.style.dialog);
        inflate = LayoutInflater.from(this).inflate(R.layout.diaologlayout, null);
        TextView succsebtn = inflate.findViewById(R.id.succsebtn);
        TextView canclebtn = inflate.findViewById(R.id.caclebtn);
        succsebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "umeng" = "1", which App.onCreate checks on later launches, then reports
                // the grant and initialises Umeng for this session.
                SharedPreferenceUtil.getInstance(v.getContext()).putString("umeng", "1");
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
                UMConfigure.init(v.getContext(), "YOUR_UMENG_APPKEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
                dialog.dismiss();

            }
        });
        canclebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes "uminit", not "umeng", so the check in onCreate still finds "umeng"
                // empty.
                dialog.dismiss();
                SharedPreferenceUtil.getInstance(v.getContext()).putString("uminit", "2");
            }
        });

        dialog.setContentView(inflate);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Back presses and outside taps cannot close it; only the two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

}
