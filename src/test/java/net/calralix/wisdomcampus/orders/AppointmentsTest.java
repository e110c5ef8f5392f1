/*
 * Robolectric UI tests of the appointment screens under Me: the customer's list and its detail,
 * the shop owner's list of the same appointments and its detail, and deleting one. Each test logs
 * in through Steps, opens a Me entry by its label, reads RecyclerView rows as joined text and
 * opens a row to reach its detail activity. Every test first asserts the same two seeded
 * appointments, so setUp must rebuild the server state before each one.
 */
package net.calralix.wisdomcampus.orders;

import static net.calralix.wisdomcampus.orders.Steps.answer;
import static net.calralix.wisdomcampus.orders.Steps.assertShows;
import static net.calralix.wisdomcampus.orders.Steps.assertVisible;
import static net.calralix.wisdomcampus.orders.Steps.loginAs;
import static net.calralix.wisdomcampus.orders.Steps.openMine;
import static net.calralix.wisdomcampus.orders.Steps.openRow;
import static net.calralix.wisdomcampus.orders.Steps.row;
import static net.calralix.wisdomcampus.orders.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.mine.activity.MyAppointmentActivity;
import net.calralix.wisdomcampus.mine.activity.MyAppointmentDetailActivity;
import net.calralix.wisdomcampus.mine.activity.MyAppointmentShopActivity;
import net.calralix.wisdomcampus.mine.activity.MyAppointmentShopDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Appointments: 张小明's appointments with 小红水果店 (Me: 我的预约) and the same ones as the
 * shop's owner 王小红 sees them (Me: 预约我的), each with its detail; then which of them may be deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /**
     * Order key of the appointment whose time has passed; the customer's list shows it at row 0,
     * and only its row offers deletion.
     */
    private static final String PAST = "OC2018060800001";
    /**
     * Order key of the appointment still to come; it sits at row 1 in both lists and is the one
     * left after the delete test.
     */
    private static final String COMING = "OC2018060700001";

    @Before
    public void setUp() {
        // The server is started before its started services run, and settle lets their work finish
        // before any test logs in.
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
    }

    @Test
    public void myAppointmentsListAndOpenTheirDetail() {
        loginAs("13800000001", "123456");
        Activity mine = openMine("我的预约");
        assertTrue(mine instanceof MyAppointmentActivity);
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        assertEquals(2, Steps.items(list));
        assertTrue(texts(row(list, 0)).contains("订单号：" + PAST));
        String coming = texts(row(list, 1));
        // The row's full text is the assertion message, so a failure prints what the row actually
        // showed.
        assertTrue(coming, coming.contains("订单号：" + COMING) && coming.contains("06-07 预约")
                && coming.contains("香蕉 一把约1kg") && coming.contains("预约时间：2030-01-01 10:00:00")
                && coming.contains("预计价格：￥19.8"));

        Activity detail = openRow(list, 1);
        assertTrue(detail instanceof MyAppointmentDetailActivity);
        assertShows(detail, "小红水果店|商家地址：兰州市城关区5号宿舍楼一楼");
        assertShows(detail, "香蕉 一把约1kg|数量：2");
        assertShows(detail, "预估价格：￥19.8|订单号：" + COMING + "|下单时间：2018-06-07 09:00:00|预约时间：2030-01-01 10:00:00");
    }

    @Test
    public void theShopsAppointmentsListAndOpenTheirDetail() {
        loginAs("13900000003", "123456");
        Activity shops = openMine("预约我的");
        assertTrue(shops instanceof MyAppointmentShopActivity);
        RecyclerView list = shops.findViewById(R.id.recycler_view);
        assertEquals(2, Steps.items(list));
        assertTrue(texts(row(list, 1)).contains("订单号：" + COMING));

        Activity detail = openRow(list, 1);
        assertTrue(detail instanceof MyAppointmentShopDetailActivity);
        // The shop's detail shows who booked and their phone where the customer's detail shows the
        // shop and its address.
        assertShows(detail, "预约人：张小明|联系电话：13800000001|预约时间：2030-01-01 10:00:00");
        assertShows(detail, "香蕉 一把约1kg|数量：2");
        assertShows(detail, "预估价格：￥19.8|订单号：" + COMING);
    }

    @Test
    public void onlyAnAppointmentWhoseTimeHasPassedCanBeDeleted() {
        loginAs("13800000001", "123456");
        RecyclerView list = openMine("我的预约").findViewById(R.id.recycler_view);
        // The delete icon is hidden on the coming appointment's row and visible on the past one,
        // so only row 0 can be tapped.
        assertVisible(row(list, 1).findViewById(R.id.iv_delete), false);
        View delete = row(list, 0).findViewById(R.id.iv_delete);
        assertVisible(delete, true);
        Steps.tap(list, delete);
        assertTrue(Steps.dialogTexts().contains("确定删除预约订单吗？"));
        answer("删除");
        // The same list object is recounted without reopening the screen, so confirming with 删除
        // must drop the row from the shown list at once.
        assertEquals(1, Steps.items(list));

        // the shop no longer sees it either
        loginAs("13900000003", "123456");
        // Reopening 预约我的 as the owner checks that the deletion reached the stored data both users
        // read: one row is left, and it is the coming one.
        RecyclerView shops = openMine("预约我的").findViewById(R.id.recycler_view);
        assertEquals(1, Steps.items(shops));
        assertTrue(texts(row(shops, 0)).contains("订单号：" + COMING));
    }
}
