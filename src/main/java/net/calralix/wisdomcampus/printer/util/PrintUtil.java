/*
 * Builds a whole receipt in memory, as printer command bytes plus GBK-encoded text lines, and then
 * writes it to an already connected socket in one send. printTest lays out an Order: a double-size
 * shop heading, the items, the amounts, delivery or pickup details and a remark. printBundle
 * prints a Bundle's entries sorted by key. Both start with INIT and end with FEED_3. The socket is
 * neither opened nor closed here, so the caller owns its lifetime.
 */
package net.calralix.wisdomcampus.printer.util;

import android.bluetooth.BluetoothSocket;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.model.skill.OrderDetail;

/**
 * 按ESC/POS指令向蓝牙小票打印机（58mm）写入订单小票，中文用GBK编码
 */
public class PrintUtil {

    private static final Charset GBK = Charset.forName("GBK");
    private static final String LINE = "--------------------------------";

    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    private static final byte[] SIZE_NORMAL = {0x1D, 0x21, 0x00};
    private static final byte[] SIZE_DOUBLE = {0x1D, 0x21, 0x11};
    private static final byte[] FEED_3 = {0x1B, 0x64, 0x03};

    /**
     * 打印订单小票：店铺、订单号、下单时间、商品明细、金额、收货信息与备注
     */
    public static void printTest(BluetoothSocket socket, Order order) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, INIT);
        write(out, ALIGN_CENTER);
        write(out, SIZE_DOUBLE);
        text(out, shopName(order));
        write(out, SIZE_NORMAL);
        write(out, ALIGN_LEFT);
        text(out, "订单号：" + order.getOrderKey());
        text(out, "下单时间：" + value(order.getAddTime()));
        text(out, LINE);
        // The first non-empty item remark wins; the order's own remark is printed only when no
        // item has one.
        String remark = null;
        if (order.getOrderDetail() != null) {
            for (OrderDetail detail : order.getOrderDetail()) {
                String name = detail.getSku() == null ? "" : detail.getSku().getName();
                text(out, value(name));
                // Each item takes two lines: first its name, then its quantity and price. For
                // example, qty 2 and price 5 print as "  x2    ￥5.00".
                text(out, "  x" + detail.getQty() + "    ￥" + money(detail.getPrices()));
                if (remark == null && detail.getRemark() != null && detail.getRemark().length() > 0) {
                    remark = detail.getRemark();
                }
            }
        }
        text(out, LINE);
        text(out, "共" + order.getQty() + "件商品");
        text(out, "运费：￥" + money(order.getCarriagePrice()));
        text(out, "优惠：￥" + money(order.getCouponDownPrice()));
        text(out, "实付：￥" + money(order.getPayPrice()));
        text(out, LINE);
        // A value of 1 means pickup and prints the expected arrival time; any other value prints
        // the consignee's name, phone and address.
        if (order.getOneselfTake() == 1) {
            text(out, "配送方式：用户到店自提");
            text(out, "到店时间：" + value(order.getExpectionDate()));
        } else {
            text(out, "收货人：" + value(order.getConsigneeName()));
            text(out, "联系电话：" + value(order.getConsigneePhone()));
            text(out, "收货地址：" + value(order.getConsigneeAddress()));
        }
        text(out, "备注：" + value(remark != null ? remark : order.getRemark()));
        write(out, FEED_3);
        send(socket, out.toByteArray());
    }

    /**
     * 打印Bundle中的内容，每项一行“键：值”
     */
    public static void printBundle(BluetoothSocket socket, Bundle bundle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, INIT);
        write(out, ALIGN_LEFT);
        if (bundle != null) {
            List<String> keys = new ArrayList<>(bundle.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                // Values are joined by string concatenation, so a null value prints as "null".
                text(out, key + "：" + bundle.get(key));
            }
        }
        write(out, FEED_3);
        send(socket, out.toByteArray());
    }

    /**
     * The heading is the shop name of the first item whose sku and shop are both present; if no
     * item has them, the generic heading is used.
     */
    private static String shopName(Order order) {
        if (order.getOrderDetail() != null) {
            for (OrderDetail detail : order.getOrderDetail()) {
                if (detail.getSku() != null && detail.getSku().getShopId() != null) {
                    return value(detail.getSku().getShopId().getName());
                }
            }
        }
        return "订单小票";
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static String money(BigDecimal v) {
        // Always two decimals, rounded half up: 12.345 prints 12.35, 3 prints 3.00, and null
        // prints 0.00.
        return v == null ? "0.00" : v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static void text(ByteArrayOutputStream out, String line) {
        // Each line gets a trailing newline and is encoded as GBK, so Chinese characters go out as
        // two-byte GBK codes.
        write(out, (line + "\n").getBytes(GBK));
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        // This write overload of ByteArrayOutputStream declares no IOException, which keeps the
        // builder steps free of exception handling.
        out.write(bytes, 0, bytes.length);
    }

    private static void send(BluetoothSocket socket, byte[] data) {
        try {
            OutputStream os = socket.getOutputStream();
            os.write(data);
            os.flush();
        } catch (IOException e) {
            // An I/O failure is rethrown unchecked, so it propagates out of printTest or
            // printBundle to the caller.
            throw new IllegalStateException("Bluetooth print failed", e);
        }
    }
}
