/*
 * Prints receipts over Bluetooth on the IntentService worker thread. Each static starter stores
 * the application context in a shared static field and sends an intent. onHandleIntent picks one
 * of two handlers by action. Each handler checks Bluetooth, chooses a paired device, opens a
 * socket and passes it to PrintUtil. The handlers read the stored context, so a starter must run
 * before a handler. The socket is kept in a field, reused across intents and closed in onDestroy.
 */
package net.calralix.wisdomcampus.printer.service;

import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.List;

import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.printer.util.BluetoothUtil;
import net.calralix.wisdomcampus.printer.util.PrintUtil;
import net.calralix.wisdomcampus.utils.SharedPreferenceUtils;
import net.calralix.wisdomcampus.utils.StringUtils;

/**
 * 执行打印任务的服务
 */
public class PrinterIntentService extends IntentService {
    // 打印指令类型
    private static final String ACTION_PRINTER = "net.calralix.wisdomcampus.printer.service.action.PRINTER";
    private static final String ACTION_PRINTER_BUNDLE = "net.calralix.wisdomcampus.printer.service.action.PRINTER.BUNDLE";
    // print参数
    private static final String EXTRA_PARAM_ORDER = "net.calralix.wisdomcampus.printer.service.extra.PARAM.ORDER";
    private static final String EXTRA_PARAM_BUNDLE = "net.calralix.wisdomcampus.printer.service.extra.PARAM.BUNDLE";
    /**
     * Written by both starters and read by the handlers to look up the saved printer address;
     * holding the application context avoids retaining an activity.
     */
    private static Context printContext = null;
    // 蓝牙连接
    private BluetoothSocket mSocket;

    public PrinterIntentService() {
        // IntentService uses this name for its worker thread.
        super("PrinterIntentService");
    }

    /**
     * 启动print任务
     */
    public static void startActionPrint(Context context, Order order) {
        printContext = context.getApplicationContext();
        Intent intent = new Intent(context, PrinterIntentService.class);
        intent.setAction(ACTION_PRINTER);
        Bundle bundle = new Bundle();
        // putSerializable requires Order to be Serializable; the handler casts the extra back to
        // Order.
        bundle.putSerializable(EXTRA_PARAM_ORDER, order);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    public static void startActionPrintBundle(Context context, Bundle bundle) {
        printContext = context.getApplicationContext();
        Intent intent = new Intent(context, PrinterIntentService.class);
        intent.setAction(ACTION_PRINTER_BUNDLE);
        // The caller's bundle is copied into the intent's extras, and the handler receives all of
        // those extras as one bundle.
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent or any other action does nothing.
            if (ACTION_PRINTER.equals(action)) {
                Order order = (Order) intent.getSerializableExtra(EXTRA_PARAM_ORDER);
                handleActionPrint(order);
            } else if (ACTION_PRINTER_BUNDLE.equals(action)) {
                Bundle bundle = intent.getExtras();
                handleActionPrintBundle(bundle);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only closes the connection left open by the last handled intent; the handlers never
        // close their own socket after printing.
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
        super.onDestroy();
    }

    private void handleActionPrintBundle(Bundle bundle) {
        Logger.i("打印任务开启");
        if (!BluetoothUtil.isBluetoothOn()) {
            Logger.i("蓝牙状态：关闭，直接退出");
            return;
        }

        List<BluetoothDevice> devices = BluetoothUtil.getPairedDevices();
        Logger.i("获取已配对打印设备,数量[" + devices.size() + "]");

        // With no paired devices there is nothing to connect to, so the task ends.
        if (devices.size() <= 0) {
            Logger.i("没有已配对打印设备，直接退出");
            return;
        }

        BluetoothDevice confirmDevice = devices.get(0);
        // An empty default never matches, so the first paired device is used.
        String confirmDeviceMac = SharedPreferenceUtils.getString(printContext, "FILE_CONNECTED_DEVICE", "CONNECTED_PRINTER_MAC", "");
        // Example: paired devices [A, B] with saved address B selects B; a saved address C or an
        // empty one keeps A.
        for (int i = 0; i < devices.size(); i++) {
            if (!StringUtils.isNullOrEmpty(confirmDeviceMac) && confirmDeviceMac.equals(devices.get(i).getAddress())) {
                confirmDevice = devices.get(i);
                break;
            }
        }

        Logger.i("获取到打印机[" + confirmDevice.getAddress() + "]，开始连接打印机");

        // Closes a socket still open from an earlier intent before reconnecting, so at most one
        // connection is held.
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mSocket = BluetoothUtil.connectDevice(confirmDevice);
        // A null socket or one that is not connected ends the task without printing.
        if (mSocket != null && mSocket.isConnected()) {
            Logger.i("连接打印机成功");
        } else {
            Logger.i("连接打印机失败");
            return;
        }

        try {
            Logger.i("开始打印小票");
            PrintUtil.printBundle(mSocket, bundle);
            Logger.i("打印小票成功");
        } catch (Exception e) {
            Logger.i("打印小票失败");
            e.printStackTrace();
            // On failure the method returns early and skips the exit log.
            return;
        }

        Logger.i("退出线程");
    }

    /**
     * Handle action Print in the provided background thread with the provided
     * parameters.
     */
    private void handleActionPrint(Order order) {
        Logger.i("打印任务开启");
        if (!BluetoothUtil.isBluetoothOn()) {
            Logger.i("蓝牙状态：关闭，直接退出");
            return;
        }

        List<BluetoothDevice> devices = BluetoothUtil.getPairedDevices();
        Logger.i("获取已配对打印设备,数量[" + devices.size() + "]");

        if (devices.size() <= 0) {
            Logger.i("没有已配对打印设备，直接退出");
            return;
        }

        // Uses the same device choice as the bundle handler: the saved address if it is paired,
        // else the first device.
        BluetoothDevice confirmDevice = devices.get(0);
        String confirmDeviceMac = SharedPreferenceUtils.getString(printContext, "FILE_CONNECTED_DEVICE", "CONNECTED_PRINTER_MAC", "");
        for (int i = 0; i < devices.size(); i++) {
            if (!StringUtils.isNullOrEmpty(confirmDeviceMac) && confirmDeviceMac.equals(devices.get(i).getAddress())) {
                confirmDevice = devices.get(i);
                break;
            }
        }

        Logger.i("获取到打印机[" + confirmDevice.getAddress() + "]，开始连接打印机");

        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mSocket = BluetoothUtil.connectDevice(confirmDevice);
        if (mSocket != null && mSocket.isConnected()) {
            Logger.i("连接打印机成功");
        } else {
            Logger.i("连接打印机失败");
            return;
        }

        try {
            Logger.i("开始打印小票");
            // The order is printed through printTest instead of printBundle.
            PrintUtil.printTest(mSocket, order);
            Logger.i("打印小票成功");
        } catch (Exception e) {
            Logger.i("打印小票失败");
            // Unlike the bundle handler, a print failure falls through to the exit log.
            e.printStackTrace();
        }

        Logger.i("退出线程");
    }

}
