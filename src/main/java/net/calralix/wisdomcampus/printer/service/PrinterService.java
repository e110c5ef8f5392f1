/*
 * A bound service that gives clients the service instance itself through LocalBinder.getService.
 * It holds no other state.
 */
package net.calralix.wisdomcampus.printer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 已连接打印机的绑定服务：店铺管理页绑定它以保持与打印机的连接
 */
public class PrinterService extends Service {

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public PrinterService getService() {
            return PrinterService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
