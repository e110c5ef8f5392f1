/*
 * Connects to a Bluetooth printer off the main thread, then passes the open socket to the
 * subclass's onConnected on the UI thread. The socket is closed once that callback returns,
 * whether it finishes normally or throws. A failed connection shows a short toast and onConnected
 * is never called.
 */
package net.calralix.wisdomcampus.printer.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.Toast;

import java.io.IOException;

import net.calralix.wisdomcampus.activity.BaseActivity;
import net.calralix.wisdomcampus.printer.util.BluetoothUtil;

/**
 * 需要连接蓝牙打印机的页面的基类：在后台线程连接设备，连接成功后在主线程回调onConnected，回调结束后断开
 */
public abstract class BasePrintActivity extends BaseActivity {

    /**
     * 连接设备，requestCode原样传给onConnected
     */
    protected void connectDevice(final BluetoothDevice device, final int requestCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This connect call blocks and returns null on any failure, so it has to run here
                // on the worker thread and not on the UI thread.
                final BluetoothSocket socket = BluetoothUtil.connectDevice(device);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (socket == null) {
                            Toast.makeText(BasePrintActivity.this, "连接打印机失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The socket is valid only during onConnected, so all printing must finish
                        // inside the callback, because finally closes the socket right after it.
                        try {
                            onConnected(socket, requestCode);
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 打印机连接成功
     */
    public abstract void onConnected(BluetoothSocket socket, int requestCode);
}
