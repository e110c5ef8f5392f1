/*
 * Static helpers over the default Bluetooth adapter: a support check, an enabled check, the list
 * of bonded devices, and opening an RFCOMM socket to a device's serial port service. Each helper
 * handles a missing adapter by returning false, returning an empty list, or skipping the discovery
 * cancel. connectDevice reports failure as null rather than as an exception.
 */
package net.calralix.wisdomcampus.printer.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙小票打印机：查询本机蓝牙、已配对设备，以串口协议（SPP）连接设备
 */
public class BluetoothUtil {

    /** 串口服务（SPP）的UUID，蓝牙打印机都提供此服务 */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * 设备是否支持蓝牙
     */
    public static boolean isSupportBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 已配对的设备，蓝牙不可用时为空列表
     */
    public static List<BluetoothDevice> getPairedDevices() {
        // A new list is built on each call, so callers may clear or change it freely.
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return devices;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded != null) {
            devices.addAll(bonded);
        }
        return devices;
    }

    /**
     * 连接设备，返回已连接的socket；连接失败返回null
     */
    public static BluetoothSocket connectDevice(BluetoothDevice device) {
        if (device == null) {
            return null;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // 搜索设备会使连接变慢
            adapter.cancelDiscovery();
        }
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect() blocks until the link is up or fails, so this method must be called off
            // the main thread, as BasePrintActivity does.
            socket.connect();
            return socket;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure, the socket is closed if one was created, and only then is null returned,
            // so no half-open socket is left behind.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
    }
}
