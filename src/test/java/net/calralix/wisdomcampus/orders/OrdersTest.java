package net.calralix.wisdomcampus.orders;

import static net.calralix.wisdomcampus.orders.Steps.answer;
import static net.calralix.wisdomcampus.orders.Steps.assertShows;
import static net.calralix.wisdomcampus.orders.Steps.assertVisible;
import static net.calralix.wisdomcampus.orders.Steps.load;
import static net.calralix.wisdomcampus.orders.Steps.loginAs;
import static net.calralix.wisdomcampus.orders.Steps.open;
import static net.calralix.wisdomcampus.orders.Steps.openMine;
import static net.calralix.wisdomcampus.orders.Steps.openOrder;
import static net.calralix.wisdomcampus.orders.Steps.orderPosition;
import static net.calralix.wisdomcampus.orders.Steps.orderRow;
import static net.calralix.wisdomcampus.orders.Steps.pick;
import static net.calralix.wisdomcampus.orders.Steps.press;
import static net.calralix.wisdomcampus.orders.Steps.text;
import static net.calralix.wisdomcampus.orders.Steps.texts;
import static net.calralix.wisdomcampus.orders.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MyOrderDetailActivity;
import net.calralix.wisdomcampus.market2.Ui;
import net.calralix.wisdomcampus.mine.activity.MyOrderPurchaseActivity;
import net.calralix.wisdomcampus.mine.activity.MyOrderSellActivity;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.order.activity.MyOrder2Activity;
import net.calralix.wisdomcampus.order.activity.OrderComplaintActivity;
import net.calralix.wisdomcampus.order.activity.PurchaseDetailActivity;
import net.calralix.wisdomcampus.order.activity.RefundActivity;
import net.calralix.wisdomcampus.order.activity.SelledDetailActivity;
import net.calralix.wisdomcampus.order.fragment.PurchasedFragment;
import net.calralix.wisdomcampus.order.fragment.SelledFragment;
import net.calralix.wisdomcampus.pay.PayComponentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/**
 * My orders: the buyer's and the seller's lists on both order screens (Me: 我的订单, 我购买的,
 * 我售出的), the detail of each, cancelling, confirming receipt, complaining, refund, and the seller
 * accepting and sending; then the order-state rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    // seeded orders of 张小明 (10001) with 小红水果店 (王小红 10003) and 李老师书店 (10002)
    private static final String UNPAID = "OC2018060100001";
    private static final String PAID = "OC2018060200001";
    private static final String SENT = "OC2018060300001";
    private static final String MAIN = "OC2018060600001";
    private static final String SUB_FRUIT = "OC2018060600002";
    private static final String SUB_BOOK = "OC2018060600003";
    private static final String BOOKING = "OC2018060700001";

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
    }

    // ---- jobs ----

    @Test
    public void bothOrderScreensListWhatTheUserBoughtAndWhatTheUserSold() {
        loginAs("13800000001", "123456");
        Activity orders = openMine("我的订单");
        assertTrue(orders instanceof MyOrder2Activity);
        ListView bought = list(orders, PurchasedFragment.class);
        assertBuyerList(bought);
        assertTrue(texts(orderRow(bought, UNPAID)).contains("待付款"));

        Activity purchases = openMine("我购买的");
        assertTrue(purchases instanceof MyOrderPurchaseActivity);
        assertBuyerList(purchases.findViewById(R.id.list_view));

        loginAs("13900000003", "123456");
        orders = openMine("我的订单");
        Steps.findText(orders.findViewById(R.id.tab_layout), "我售出的").performClick();
        load();
        ListView sold = list(orders, SelledFragment.class);
        assertSellerList(sold);
        assertTrue(texts(orderRow(sold, PAID)).contains("订单状态：已付款"));

        Activity sales = openMine("我售出的");
        assertTrue(sales instanceof MyOrderSellActivity);
        assertSellerList(sales.findViewById(R.id.list_view));
    }

    @Test
    public void eachOrderOpensItsDetail() {
        loginAs("13800000001", "123456");
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        Activity detail = openOrder(bought, SENT);
        assertTrue(detail instanceof PurchaseDetailActivity);
        layoutDetail(detail);
        assertShows(detail, "已发货|张小明    138****0001|地址：(男生)甘肃省兰州市城关区5号宿舍楼301|小红水果店");
        assertShows(detail, "香蕉 一把约1kg|数量：3|订单编号：OC2018060300001");
        assertShows(detail, "支付方式：钱包支付|派送方式：商家配送|联系电话：13900000003");
        assertShows(detail, "商品金额|￥29.7|运费|￥2.0|优惠券|￥0.0|实付款：￥31.7");

        // a main order shows the goods of each shop it was split into
        detail = openOrder(bought, MAIN);
        layoutDetail(detail);
        assertShows(detail, "李老师书店");
        assertShows(detail, "小红水果店");
        assertShows(detail, "高等数学（第七版） 同济大学教材");

        loginAs("13900000003", "123456");
        ListView sold = openMine("我售出的").findViewById(R.id.list_view);
        Activity sale = openOrder(sold, PAID);
        assertTrue(sale instanceof SelledDetailActivity);
        assertShows(sale, "已付款|赣南脐橙 果肉细嫩 500g|数量：4|共4件商品   合计：￥26.0");
        assertShows(sale, "订单编号：OC2018060200001");
        assertShows(sale, "收货人：张小明|联系电话：13800000001|收货地址：(男生)甘肃省兰州市城关区5号宿舍楼301");
    }

    @Test
    public void cancellingAnUnpaidOrderMarksItCancelledOnBothOrderScreens() {
        loginAs("13800000001", "123456");
        Activity purchases = openMine("我购买的");
        ListView list = purchases.findViewById(R.id.list_view);
        View row = orderRow(list, UNPAID);
        row.findViewById(R.id.cancel).performClick();
        assertTrue(Steps.dialogTexts().contains("确定取消订单吗？"));
        answer("确定");

        assertTrue(texts(orderRow(list, UNPAID)).contains("已取消"));
        View again = orderRow(openMine("我购买的").findViewById(R.id.list_view), UNPAID);
        assertTrue(texts(again).contains("已取消"));
        assertVisible(again.findViewById(R.id.cancel), false);
        assertVisible(again.findViewById(R.id.pay), false);
        assertTrue(texts(orderRow(list(openMine("我的订单"), PurchasedFragment.class), UNPAID)).contains("已取消"));
        // nothing was paid, so nothing comes back
        assertEquals("￥200.00", text(openMine("我的钱包"), R.id.balance));
    }

    @Test
    public void confirmingReceiptCompletesTheOrderAndPaysTheSeller() {
        // 张小明's order taken at 小红水果店, accepted by 王小红
        String order = fruitOrderPaid();
        loginAs("13900000003", "123456");
        press(orderRow(openMine("我售出的").findViewById(R.id.list_view), order).findViewById(R.id.tv_submit));

        loginAs("13800000001", "123456");
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        Activity detail = openOrder(bought, order);
        RecyclerView lines = detail.findViewById(R.id.rv_list);
        Steps.row(lines, 2).findViewById(R.id.tv_order_confirm).performClick();   // on the last of its two lines
        assertTrue(Steps.dialogTexts().contains("确认完成后会付款给卖方，确认完成？"));
        answer("确认");
        layoutDetail(detail);
        assertShows(detail, "订单状态：已完成");
        assertVisible(Steps.row(lines, 2).findViewById(R.id.tv_order_confirm), false);
        assertTrue(texts(orderRow(bought, order)).contains("已完成"));
        assertTrue(texts(orderRow(openMine("我购买的").findViewById(R.id.list_view), order)).contains("已完成"));

        // 王小红 gets the 22.50 paid less the platform's 5% (1.13) on top of her 5.00; her detail shows the rate
        loginAs("13900000003", "123456");
        assertEquals("￥26.37", text(openMine("我的钱包"), R.id.balance));
        assertShows(openOrder(openMine("我售出的").findViewById(R.id.list_view), order), "费率：0.05");
    }

    @Test
    public void aComplaintAboutABoughtOrderIsFiledWithItsTypeAndReason() {
        loginAs("13800000001", "123456");
        Activity detail = openOrder(openMine("我购买的").findViewById(R.id.list_view), SENT);
        Activity complaint = open(skuRow(detail).findViewById(R.id.tv_complaint));
        assertTrue(complaint instanceof OrderComplaintActivity);
        assertEquals("订单号：" + SENT, text(complaint, R.id.tv_order_key));

        complaint.findViewById(R.id.rl_type).performClick();
        pick("配送问题");
        assertEquals("配送问题", text(complaint, R.id.tv_type_value));
        type(complaint, R.id.et_reason, "送到时香蕉已经压坏了");
        press(complaint, R.id.tv_right);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(complaint.isFinishing());

        List<JsonObject> stored = TestHooks.rows("Complaint");
        assertEquals(1, stored.size());
        JsonObject row = stored.get(0);
        assertEquals(SENT, row.get("orderkey").getAsString());
        assertEquals(482, row.get("complaintType").getAsInt());
        assertEquals("10001", row.get("complainUserId").getAsString());
        assertEquals("送到时香蕉已经压坏了", row.get("remark").getAsString());
    }

    @Test
    public void aCommentedOrdersDetailOffersRefund() {
        // MyOrderDetailActivity is opened by MyOrderBuyFragment alone, which no screen of the app
        // shows; it is started here with the Intent that fragment builds from the listed order.
        loginAs("13800000001", "123456");
        Activity detail = boughtOrderDetail("OC2018060900001");
        assertEquals("已完成", text(detail, R.id.order_status));
        assertEquals("OC2018060900001", text(detail, R.id.order_id));
        assertVisible(detail.findViewById(R.id.tv_refund), true);
        assertVisible(detail.findViewById(R.id.cancel), false);
        assertVisible(detail.findViewById(R.id.confirm), false);

        Activity refund = open(detail, R.id.tv_refund);
        assertTrue(refund instanceof RefundActivity);
        assertShows(refund, "如需退款，请通过订单详情中的“私信”或“电话”与卖家联系协商办理。");
    }

    private static Activity boughtOrderDetail(String orderKey) {
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        Order order = (Order) bought.getAdapter().getItem(orderPosition(bought, orderKey));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class);
        intent.putExtra("MyOrderDetailActivity.USER_TYPE", 2);
        intent.putExtra("MyOrderDetailActivity.ORDER_INFO", order);
        return AppDriver.launch(MyOrderDetailActivity.class, intent);
    }

    @Test
    public void anOpenOrderDetailReportsNoFailureWhenAnotherOrderIsPaidFromTheList() {
        loginAs("13800000001", "123456");
        Activity detail = boughtOrderDetail("OC2018060900001");

        payFromWallet(UNPAID, "123456");
        assertTrue(AppDriver.visibleTexts(detail).toString(), !AppDriver.visibleTexts(detail).contains("支付失败"));
    }

    @Test
    public void theSellerAcceptsAPaidOrderAndSendsAnotherByExpress() {
        // 张小明 pays the order that has to be delivered, from his wallet
        loginAs("13800000001", "123456");
        payFromWallet(UNPAID, "123456");

        // 王小红 sends it by express with its tracking number
        loginAs("13900000003", "123456");
        ListView sold = openMine("我售出的").findViewById(R.id.list_view);
        assertVisible(orderRow(sold, UNPAID).findViewById(R.id.tv_submit), false);
        Activity sale = openOrder(sold, UNPAID);
        sale.findViewById(R.id.view_delivery1).performClick();
        pick("快递");
        type(sale, R.id.et_contact_info, "SF1234567890");
        press(sale, R.id.tv_confirm);
        assertShows(sale, "订单确认");
        assertEquals("已发货", text(sale, R.id.tv_status));
        assertTrue(texts(orderRow(sold, UNPAID)).contains("订单状态：已发货"));

        // it reaches 张小明 as sent, with its carrier and number
        loginAs("13800000001", "123456");
        Activity detail = openOrder(openMine("我购买的").findViewById(R.id.list_view), UNPAID);
        layoutDetail(detail);
        assertShows(detail, "派送方式：快递|联系电话：SF1234567890");
        assertShows(detail, "订单状态：已发货|确认收货");

        // 王小红 accepts from the list the paid order 张小明 takes at her shop; it reaches him as sent
        String taken = fruitOrderPaid();
        loginAs("13900000003", "123456");
        sold = openMine("我售出的").findViewById(R.id.list_view);
        View accept = orderRow(sold, taken).findViewById(R.id.tv_submit);
        assertVisible(accept, true);
        press(accept);
        assertTrue(texts(orderRow(sold, taken)).contains("订单状态：已发货"));
        loginAs("13800000001", "123456");
        assertTrue(texts(orderRow(openMine("我购买的").findViewById(R.id.list_view), taken)).contains("已发货"));
    }

    // ---- rules ----

    @Test
    public void whatTheBuyerMayDoFollowsTheOrdersState() {
        loginAs("13800000001", "123456");
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        // only an unpaid order can be cancelled or paid
        assertButtons(orderRow(bought, UNPAID), true);
        assertButtons(orderRow(bought, PAID), false);
        assertButtons(orderRow(bought, SENT), false);
        assertButtons(orderRow(bought, MAIN), false);

        // receipt can be confirmed once the seller has sent it, and not before
        Activity paid = openOrder(bought, PAID);
        assertVisible(skuRow(paid).findViewById(R.id.tv_order_confirm), false);
        assertVisible(paid.findViewById(R.id.cancel), false);
        Activity unpaid = openOrder(bought, UNPAID);
        assertVisible(skuRow(unpaid).findViewById(R.id.tv_order_confirm), false);
        assertVisible(skuRow(unpaid).findViewById(R.id.tv_complaint), false);
        assertVisible(unpaid.findViewById(R.id.cancel), true);
        assertVisible(unpaid.findViewById(R.id.pay), true);
    }

    @Test
    public void whatTheSellerMayDoFollowsTheOrdersStateAndItsDelivery() {
        loginAs("13900000003", "123456");
        ListView sold = openMine("我售出的").findViewById(R.id.list_view);
        // accepting from the list is for orders that need no sending: taken by the platform or by the buyer
        assertVisible(orderRow(sold, PAID).findViewById(R.id.tv_submit), true);
        assertVisible(orderRow(sold, SUB_FRUIT).findViewById(R.id.tv_submit), true);
        assertVisible(orderRow(sold, UNPAID).findViewById(R.id.tv_submit), false);
        assertVisible(orderRow(sold, SENT).findViewById(R.id.tv_submit), false);

        // an unpaid or an already sent order cannot be confirmed on its detail
        Activity unpaid = openOrder(sold, UNPAID);
        press(unpaid, R.id.tv_confirm);
        assertShows(unpaid, "等待买家付款");
        Activity sent = openOrder(sold, SENT);
        press(sent, R.id.tv_confirm);
        assertShows(sent, "订单不可操作");

        // a paid order to be delivered needs its carrier and a tracking number or phone
        loginAs("13800000001", "123456");
        payFromWallet(UNPAID, "123456");
        loginAs("13900000003", "123456");
        Activity sale = openOrder(openMine("我售出的").findViewById(R.id.list_view), UNPAID);
        press(sale, R.id.tv_confirm);
        assertShows(sale, "请选择派送方式");
        sale.findViewById(R.id.view_delivery1).performClick();
        pick("快递");
        Steps.idle(2500);
        press(sale, R.id.tv_confirm);
        assertShows(sale, "请填写快递单号或者手机号");
        assertEquals("已付款", text(sale, R.id.tv_status));
        assertTrue(texts(orderRow(openMine("我售出的").findViewById(R.id.list_view), UNPAID)).contains("已付款"));
    }

    @Test
    public void aSplitOrderIsReceivedPartByPartAndEachSellerIsPaidHisPart() {
        loginAs("13900000003", "123456");
        press(orderRow(openMine("我售出的").findViewById(R.id.list_view), SUB_FRUIT).findViewById(R.id.tv_submit));
        loginAs("13800000002", "654321");
        press(orderRow(openMine("我售出的").findViewById(R.id.list_view), SUB_BOOK).findViewById(R.id.tv_submit));

        // both parts sent: the whole order is sent, each part waits for its own receipt
        loginAs("13800000001", "123456");
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        assertTrue(texts(orderRow(bought, MAIN)).contains("已发货"));
        Activity detail = openOrder(bought, MAIN);
        RecyclerView lines = detail.findViewById(R.id.rv_list);
        View fruit = Steps.row(lines, 1);
        assertTrue(texts(fruit).contains("订单编号：" + SUB_FRUIT));
        fruit.findViewById(R.id.tv_order_confirm).performClick();
        answer("确认");
        layoutDetail(detail);
        assertTrue(texts(Steps.row(lines, 1)).contains("订单状态：已完成"));
        assertTrue(texts(Steps.row(lines, 2)).contains("订单状态：已发货"));
        assertEquals("已发货", text(Steps.row(lines, 0), R.id.tv_status));

        Steps.row(lines, 2).findViewById(R.id.tv_order_confirm).performClick();
        answer("确认");
        layoutDetail(detail);
        assertEquals("已完成", text(Steps.row(lines, 0), R.id.tv_status));
        assertTrue(texts(orderRow(openMine("我购买的").findViewById(R.id.list_view), MAIN)).contains("已完成"));

        // 王小红 is paid for her part alone: 10.00 less 5%
        loginAs("13900000003", "123456");
        assertEquals("￥14.50", text(openMine("我的钱包"), R.id.balance));
    }

    // ---- helpers ----

    /** The list of the order screen's tab that shows the fragment of that class. */
    private static ListView list(Activity orders, Class<? extends Fragment> tab) {
        for (Fragment fragment : ((FragmentActivity) orders).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.list_view);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** 张小明's purchases: single and main orders, no sub-orders and no appointments. */
    private static void assertBuyerList(ListView list) {
        for (String key : new String[]{UNPAID, PAID, SENT, "OC2018060400001", "OC2018060500001", MAIN}) {
            assertTrue(key, orderPosition(list, key) >= 0);
        }
        for (String key : new String[]{SUB_FRUIT, SUB_BOOK, BOOKING}) {
            assertEquals(key, -1, orderPosition(list, key));
        }
    }

    /** 王小红's sales: her single orders and her part of the main order, not 李老师's part. */
    private static void assertSellerList(ListView list) {
        for (String key : new String[]{UNPAID, PAID, SENT, SUB_FRUIT}) {
            assertTrue(key, orderPosition(list, key) >= 0);
        }
        for (String key : new String[]{MAIN, SUB_BOOK, BOOKING}) {
            assertEquals(key, -1, orderPosition(list, key));
        }
    }

    private static void assertButtons(View row, boolean unpaid) {
        assertVisible(row.findViewById(R.id.cancel), unpaid);
        assertVisible(row.findViewById(R.id.pay), unpaid);
    }

    private static void layoutDetail(Activity detail) {
        Steps.layout(detail.findViewById(R.id.rv_list));
    }

    /** The first goods row of a purchased order's detail. */
    private static View skuRow(Activity detail) {
        return Steps.row((RecyclerView) detail.findViewById(R.id.rv_list), 1);
    }

    /** 张小明 orders the fruit in his cart at 小红水果店, to take there, and pays it; the new order's key. */
    private static String fruitOrderPaid() {
        loginAs("13800000001", "123456");
        Ui.orderFromCart("小红水果店", true, "123456");
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        return ((Order) bought.getAdapter().getItem(0)).getOrderKey();
    }

    /** Pays the order from the buyer's purchase list with the wallet, as WalletTest does. */
    private static void payFromWallet(String orderKey, String password) {
        Activity pay = open(orderRow(openMine("我购买的").findViewById(R.id.list_view), orderKey).findViewById(R.id.pay));
        assertTrue(pay instanceof PayComponentActivity);
        pay.findViewById(R.id.btn_pay).performClick();
        Steps.idle(10);
        View keyboard = pay.findViewById(R.id.keyboard);
        for (char c : password.toCharArray()) {
            Steps.findText(keyboard, String.valueOf(c)).performClick();
        }
        AppDriver.settle();
        assertShows(pay, "支付成功");
    }
}
