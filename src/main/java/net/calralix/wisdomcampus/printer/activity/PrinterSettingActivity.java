/*
 * Lets the user pick a receipt printer from the phone's paired Bluetooth devices and saves the
 * chosen device's MAC address in shared preferences. onResume rebuilds the list each time the page
 * returns, so turning Bluetooth on through the system prompt refreshes it. loadDevices fills the
 * devices field and the ListView rows in the same index order, and the item click handler relies
 * on that order to map a tapped row back to its device.
 */
package net.calralix.wisdomcampus.printer.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.printer.util.BluetoothUtil;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.ToastUtils;
import net.calralix.wisdomcampus.views.CustomTitlebar;

/**
 * 小票打印机设置：从已配对的蓝牙设备中选择打印机，保存其MAC地址（FILE_CONNECTED_DEVICE / CONNECTED_PRINTER_MAC）
 */
public class PrinterSettingActivity extends BaseActivity {

    /**
     * The preferences file and key under which the selected printer's address is saved; any code
     * that reads the saved printer must use the same pair.
     */
    private static final String FILE_CONNECTED_DEVICE = "FILE_CONNECTED_DEVICE";
    private static final String CONNECTED_PRINTER_MAC = "CONNECTED_PRINTER_MAC";

    private Context context;
    private TextView tvBluetoothStatus;
    private ListView listView;
    /**
     * Paired devices, held in the same order as the list rows; loadDevices clears and refills this
     * list.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);
        context = this;
        CustomTitlebar customTitleBar = (CustomTitlebar) findViewById(R.id.custom_title_bar);
        tvBluetoothStatus = (TextView) findViewById(R.id.tv_bluetooth_status);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        customTitleBar.setAction(view -> {
            if (view.getId() == R.id.iv_left) {
                finish();
            }
        });
        tvBluetoothStatus.setOnClickListener(v -> {
            // Asks the system to enable Bluetooth only when the hardware exists and Bluetooth is
            // off; otherwise the tap does nothing.
            if (BluetoothUtil.isSupportBluetooth() && !BluetoothUtil.isBluetoothOn()) {
                startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = devices.get(position);
            // The address is saved on tap, with no confirm step; the new choice is picked up the
            // next time loadDevices reads it.
            SharedPreferenceUtils.putString(context, FILE_CONNECTED_DEVICE, CONNECTED_PRINTER_MAC, device.getAddress());
            ToastUtils.makeToast(context, "已设置打印机：" + device.getName());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDevices();
    }

    private void loadDevices() {
        // devices is emptied first, so when Bluetooth is missing or off the list gets no rows and
        // is hidden below.
        devices.clear();
        if (!BluetoothUtil.isSupportBluetooth()) {
            tvBluetoothStatus.setText("设备不支持蓝牙");
        } else if (!BluetoothUtil.isBluetoothOn()) {
            tvBluetoothStatus.setText("蓝牙未开启，点击打开蓝牙");
        } else {
            devices.addAll(BluetoothUtil.getPairedDevices());
            tvBluetoothStatus.setText(devices.isEmpty() ? "没有已配对的设备，请先在系统设置中与打印机配对" : "选择已配对的打印机");
        }

        List<String> names = new ArrayList<>();
        String mac = SharedPreferenceUtils.getString(context, FILE_CONNECTED_DEVICE, CONNECTED_PRINTER_MAC, "");
        int checked = -1;
        for (int i = 0; i < devices.size(); i++) {
            BluetoothDevice device = devices.get(i);
            names.add(device.getName() + "\n" + device.getAddress());
            // There is no break, so if several devices shared the saved address the last one would
            // be ticked; with no match, checked stays -1 and no row is ticked.
            if (mac.equals(device.getAddress())) {
                checked = i;
            }
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        listView.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
    }
}
