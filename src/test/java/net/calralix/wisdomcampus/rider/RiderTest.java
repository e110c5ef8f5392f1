/*
 * Runs the rider flows end to end under Robolectric: setUp starts the stub server and its services
 * before every test, then each test logs in through AppDriver, walks screens by tapping views and
 * taking the activity they start with follow, and reads results as the visible texts joined by
 * "|". Many tests log in again as another account within the same test, so one user's action is
 * checked from another user's screens. To tell what the server stored from what a screen merely
 * shows, a test reopens the screen from the Mine page and checks it again. The menu, row,
 * shopRiders and pickDate helpers wrap steps that the tests repeat.
 */
package net.calralix.wisdomcampus.rider;

import static net.calralix.wisdomcampus.market2.Ui.follow;
import static net.calralix.wisdomcampus.market2.Ui.openMine;
import static net.calralix.wisdomcampus.market2.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market.activity.EmpActivity;
import net.calralix.wisdomcampus.market.activity.EmpAddActivity;
import net.calralix.wisdomcampus.market.activity.EmpCompletedOrderActivity;
import net.calralix.wisdomcampus.market.activity.EmpCompletedOrderDetailActivity;
import net.calralix.wisdomcampus.market.activity.EmpDetailActivity;
import net.calralix.wisdomcampus.market.activity.EmpIncomeActivity;
import net.calralix.wisdomcampus.market.activity.EmpSendingDetailActivity;
import net.calralix.wisdomcampus.market.activity.EmpStepOneActivity;
import net.calralix.wisdomcampus.market.activity.EmpStepThreeActivity;
import net.calralix.wisdomcampus.market.activity.EmpStepTwoActivity;
import net.calralix.wisdomcampus.market.activity.EmperActivity;
import net.calralix.wisdomcampus.market2.Ui;
import net.calralix.wisdomcampus.mine.activity.RiderApplyActivity;
import net.calralix.wisdomcampus.mine.activity.RiderDeliveryActivity;
import net.calralix.wisdomcampus.order.activity.SelledDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/**
 * Riders (小骑手) — applying in three steps, the rider's deliveries, completed orders,
 * income and statistics, and a shop's riders. Seed: 赵小骑 (16001) rides for 小红水果店 (王小红,
 * 10003) and is invited by 李老师 (10002) to 李老师书店; he is delivering RD2018061000001, delivered
 * RD2018060900001 (not received yet) and RD2018060800001 (received, settled), 2.00 each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class RiderTest {

    /**
     * The rider's login mobile; every shown call pairs it with the password "123456".
     */
    private static final String RIDER = "13800000016";

    @Before
    public void setUp() {
        // The server comes up before the started services run and before settle, so the work they
        // start runs against it; the device is put on campus only after that, before any test
        // step.
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
        Ui.deviceOnCampus();
    }

    private static void login(String mobile, String password) {
        // Only asserts that the login succeeded; unlike Steps.loginAs it leaves any screens the
        // login started in place.
        assertTrue(AppDriver.login(mobile, password));
    }

    /** Taps an entry of the title bar's 更多 menu and opens the screen it starts. */
    private static Activity menu(Activity screen, String entry) {
        // The 更多 icon opens a popup dialog, not an activity, so the entry is clicked inside the
        // latest dialog rather than on the screen.
        screen.findViewById(R.id.iv_right).performClick();
        // The idle lets the popup show, so getLatestDialog returns it and not an older dialog.
        Ui.idle(10);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The dialog's views are laid out before clickInDialog searches them for the entry's text.
        Ui.layout(menu.getWindow().getDecorView());
        Ui.clickInDialog(entry);
        return follow();
    }

    /** The row of a list showing text, as the list binds it. */
    private static View row(ListView list, String text) {
        // rowWith gives -1 when no row shows the text; the assertion message lists every row's
        // text to show what was there instead.
        int position = Ui.rowWith(list, text);
        assertTrue("no row " + text + " in " + Ui.rows(list), position >= 0);
        // A null convertView makes the adapter bind a new row from its current data, the way a
        // scrolled list does, so a click reaches whatever listener that binding sets.
        return list.getAdapter().getView(position, null, list);
    }

    // ---- jobs ----

    @Test
    public void anApplicationGoesThroughTheThreeStepsIsStoredAndOnceAcceptedTakesOrders() {
        // This account has not applied yet, so 申请小骑手 opens the application screen.
        login("13800000001", "123456");
        Activity apply = openMine("申请小骑手");
        assertTrue(apply instanceof RiderApplyActivity);
        Ui.click(apply, R.id.btn_apply);
        Activity one = follow();
        assertTrue(one instanceof EmpStepOneActivity);
        Ui.click(one, R.id.btn_next);
        Activity two = follow();
        assertTrue(two instanceof EmpStepTwoActivity);
        assertEquals("张小明", Ui.text(two, R.id.et_apply_name));
        assertEquals("13800000001", Ui.text(two, R.id.et_apply_mobile));
        // One avatar photo and two card photos; the rules test shows that one card photo is
        // refused with 请上传身份证正反面照片.
        Ui.addPhoto(two, (ViewGroup) two.findViewById(R.id.snpl_apply_avatar));
        Ui.addPhoto(two, (ViewGroup) two.findViewById(R.id.snpl_apply_card));
        Ui.addPhoto(two, (ViewGroup) two.findViewById(R.id.snpl_apply_card));
        two.findViewById(R.id.view_agreement).performClick();
        Ui.click(two, R.id.btn_next);
        // The idle gives the submit request its answer; only then has step three been started for
        // follow to find.
        Ui.idle(100);
        Activity three = follow();
        assertTrue(three instanceof EmpStepThreeActivity);
        // Steps one and two are finishing once step three shows, so only the apply screen stays
        // below.
        assertTrue(two.isFinishing() && one.isFinishing());
        assertTrue(texts(apply), texts(apply).contains("申请成功，等待审核"));

        // as stored
        assertTrue(texts(openMine("申请小骑手")).contains("已经申请，等待审核"));

        // the platform's manager accepts him: the 小骑手 page is his riding home, and he starts taking orders
        assertTrue(TestHooks.acceptRider("10001"));
        Activity home = openMine("小骑手");
        // A newly accepted rider starts busy; tapping tv_change_status flips him to free, and the
        // page reopened on the next line shows the server kept it.
        assertTrue(texts(home), texts(home).contains("当前状态：忙碌（停止接单）|开始接单"));
        Ui.click(home, R.id.tv_change_status);
        assertTrue(texts(home), texts(home).contains("当前状态：空闲（正在接单）|停止接单"));
        assertTrue(texts(openMine("小骑手")).contains("当前状态：空闲（正在接单）"));
    }

    /** 张小明 orders the fruit in his cart at 小红水果店 to be delivered and pays; 王小红 opens it, her newest sold order. */
    private static Activity paidOrderOpenedByTheShop() {
        // The buyer pays with the password "123456"; after that the shop owner logs in, and the
        // sold list's row 0 is opened with a real item click so its listener starts the detail.
        login("13800000001", "123456");
        Ui.orderFromCart("小红水果店", false, "123456");
        login("13900000003", "123456");
        ListView sold = openMine("我售出的").findViewById(R.id.list_view);
        sold.performItemClick(Ui.row(sold, 0), 0, 0);
        return follow();
    }

    @Test
    public void aShopSendsAnOrderWithItsRiderWhoDeliversIt() {
        // 王小红 sends 张小明's paid order with 赵小骑, the shop's rider
        Activity sale = paidOrderOpenedByTheShop();
        assertTrue(sale instanceof SelledDetailActivity);
        // The label is stripped to leave the order key, which the rider's list is searched for
        // later.
        String key = Ui.text(sale, R.id.tv_order_id).replace("订单编号：", "");
        // The delivery mode is picked before the sender, and the sender picker lists the shop's
        // free riders by name.
        sale.findViewById(R.id.view_delivery1).performClick();
        Ui.pick("商家配送");
        sale.findViewById(R.id.view_sender).performClick();
        Ui.pick("赵小骑");
        Ui.click(sale, R.id.tv_confirm);
        assertTrue(texts(sale), texts(sale).contains("订单确认"));

        // 赵小骑 has it among his deliveries, opens it and confirms it delivered
        login(RIDER, "123456");
        Activity riding = openMine("我的派送");
        assertTrue(riding instanceof RiderDeliveryActivity);
        ListView sending = riding.findViewById(R.id.list_view);
        // Two rows: the seeded delivery already under way and the order just sent.
        assertEquals(Ui.rows(sending).toString(), 2, Ui.rows(sending).size());
        // rowWith's position indexes rows, so this is the text of the new order's row.
        String order = Ui.rows(sending).get(Ui.rowWith(sending, key));
        assertTrue(order, order.contains("店铺名称：小红水果店") && order.contains("买家姓名：张小明")
                && order.contains("预计收入：￥2.00") && order.contains("红富士苹果*2，赣南脐橙*1"));
        Ui.clickRow(sending, key);
        Activity detail = follow();
        assertTrue(detail instanceof EmpSendingDetailActivity);
        assertTrue(texts(detail), texts(detail).contains("收货人：张小明") && texts(detail).contains("赵小骑"));
        Ui.click(detail, R.id.tv_confirm);
        // The list object the rider left is refreshed in place: after the confirmation only the
        // seeded delivery remains.
        assertEquals(1, Ui.rows(sending).size());

        // as stored: delivered, among his completed orders
        assertEquals(-1, Ui.rowWith((ListView) openMine("我的派送").findViewById(R.id.list_view), key));
        // Completed orders are reached through the title bar menu of 我的派送, not from the Mine page.
        Activity completed = menu(openMine("我的派送"), "已完成订单");
        assertTrue(texts(completed), texts(completed).contains(key));
    }

    @Test
    public void theRiderSeesHisCompletedOrdersAndTheirDetail() {
        login(RIDER, "123456");
        Activity completed = menu(openMine("我的派送"), "已完成订单");
        assertTrue(completed instanceof EmpCompletedOrderActivity);
        String shown = texts(completed);
        // Both delivered seed orders are listed, whether received or not, and the one still under
        // way is not.
        assertTrue(shown, shown.contains("RD2018060900001") && shown.contains("RD2018060800001"));
        assertFalse(shown, shown.contains("RD2018061000001"));

        // clickText matches the whole label, prefix included, so the order number alone would not
        // match.
        Ui.clickText(completed, "订单编号：RD2018060900001");
        Activity detail = follow();
        assertTrue(detail instanceof EmpCompletedOrderDetailActivity);
        // 15.00 with 2.00 freight: goods for 13.00
        assertTrue(texts(detail), texts(detail).contains("共2件商品   合计：￥13.0"));
        assertTrue(texts(detail), texts(detail).contains("收货人：张小明"));
    }

    @Test
    public void theRiderConfirmsADeliveryDoneFromHisList() {
        login(RIDER, "123456");
        ListView sending = openMine("我的派送").findViewById(R.id.list_view);
        // tv_agree on the freshly bound row confirms the delivery straight from the list, and
        // settle lets its request finish before the list is checked.
        row(sending, "RD2018061000001").findViewById(R.id.tv_agree).performClick();
        AppDriver.settle();
        assertEquals(Ui.rows(sending).toString(), -1, Ui.rowWith(sending, "RD2018061000001"));

        // as stored: delivered, among his completed orders
        assertEquals(-1, Ui.rowWith((ListView) openMine("我的派送").findViewById(R.id.list_view), "RD2018061000001"));
        assertTrue(texts(menu(openMine("我的派送"), "已完成订单")).contains("RD2018061000001"));
    }

    @Test
    public void theRiderConfirmsADeliveryDoneFromHisRidingHome() {
        login(RIDER, "123456");
        // The riding home lists the same deliveries with the same tv_agree button.
        ListView sending = openMine("小骑手").findViewById(R.id.list_view);
        row(sending, "RD2018061000001").findViewById(R.id.tv_agree).performClick();
        AppDriver.settle();
        assertEquals(Ui.rows(sending).toString(), -1, Ui.rowWith(sending, "RD2018061000001"));
    }

    @Test
    public void theRidersIncomeAndStatisticsComeFromHisStoredDeliveries() {
        login(RIDER, "123456");
        Activity income = menu(openMine("我的派送"), "我的收入");
        assertTrue(income instanceof EmpIncomeActivity);
        // all done deliveries: 2.00 settled + 2.00 not yet; none today
        assertEquals("4.00", Ui.text(income, R.id.tv_all));
        assertEquals("2.00", Ui.text(income, R.id.tv_un_all));
        assertEquals("0", Ui.text(income, R.id.tv_count_all));

        // 2018-06-08 .. 2018-06-10: one being delivered, two done
        income.findViewById(R.id.tv_start_date).performClick();
        pickDate("2018年", "06月", "08日");
        income.findViewById(R.id.tv_end_date).performClick();
        pickDate("2018年", "06月", "10日");
        Ui.click(income, R.id.tv_query);
        // Over the picked range, 3 deliveries = 1 under way + 2 finished.
        assertEquals("3", Ui.text(income, R.id.tv_count_all));
        assertEquals("1", Ui.text(income, R.id.tv_count_sending));
        assertEquals("2", Ui.text(income, R.id.tv_count_finish));
        // Range income 4.00 counts only the two finished deliveries at 2.00 each, not the one
        // under way; 2.00 of it is unpaid.
        assertEquals("4.00", Ui.text(income, R.id.tv_time_income));
        assertEquals("2.00", Ui.text(income, R.id.tv_time_unpay));
    }

    private static void pickDate(String year, String month, String day) {
        // Wheels 0, 1 and 2 are year, month and day in that order, and each is turned to a label
        // as the wheel shows it.
        Ui.turnWheel(0, year);
        Ui.turnWheel(1, month);
        Ui.turnWheel(2, day);
        Ui.confirmPicker();
    }

    @Test
    public void aShopInvitesARiderWhoAcceptsAndLaterRemovesHim() {
        // 李老师 invites 赵小骑 to 校园便利店 from the shop's riders (员工)
        login("13800000002", "654321");
        Activity riders = shopRiders("校园便利店");
        assertTrue(riders instanceof EmpActivity);
        // The shop has no riders yet, so the list shows its empty text.
        assertTrue(texts(riders), texts(riders).contains("还没有员工，点击右上角添加"));
        riders.findViewById(R.id.tv_right).performClick();
        Activity add = follow();
        assertTrue(add instanceof EmpAddActivity);
        // The idle lets the candidate list load before it is searched.
        Ui.idle(200);
        ListView candidates = add.findViewById(R.id.list_view);
        row(candidates, "赵小骑").findViewById(R.id.btn_add).performClick();
        AppDriver.settle();
        // The invitation is only sent; the next lines show he already appears in the riders list
        // the owner left open.
        assertEquals("邀请已发送，等待对方同意", ShadowToast.getTextOfLatestToast());
        Ui.idle(10);
        assertTrue(Ui.rows((ListView) riders.findViewById(R.id.list_view)).toString().contains("赵小骑"));

        // 赵小骑 accepts it among his shops (所属店铺)
        login(RIDER, "123456");
        Activity shops = menu(openMine("小骑手"), "所属店铺");
        assertTrue(shops instanceof EmperActivity);
        ListView invites = shops.findViewById(R.id.list_view);
        // Accepting is done from the invite's row in 所属店铺.
        row(invites, "校园便利店").findViewById(R.id.tv_agree).performClick();
        AppDriver.settle();
        ListView again = menu(openMine("小骑手"), "所属店铺").findViewById(R.id.list_view);
        // After reopening, tv_agree is GONE on the accepted invite, as stored by the server.
        assertEquals(View.GONE, row(again, "校园便利店").findViewById(R.id.tv_agree).getVisibility());

        // 李老师 sees him taking orders, then removes him
        login("13800000002", "654321");
        riders = shopRiders("校园便利店");
        ListView list = riders.findViewById(R.id.list_view);
        // A rider who has accepted and is free shows 接单中 in the shop's riders list.
        assertTrue(Ui.rows(list).toString(), Ui.rows(list).get(Ui.rowWith(list, "赵小骑")).contains("接单中"));
        Ui.clickRow(list, "赵小骑");
        Activity rider = follow();
        assertTrue(rider instanceof EmpDetailActivity);
        // Deletion asks for confirmation; after 删除 and settle the detail screen finishes, and the
        // reopened list no longer holds him.
        Ui.click(rider, R.id.btn_delete);
        Ui.clickInDialog("删除");
        AppDriver.settle();
        assertTrue(rider.isFinishing());
        assertEquals(-1, Ui.rowWith((ListView) shopRiders("校园便利店").findViewById(R.id.list_view), "赵小骑"));
    }

    @Test
    public void anAcceptedInviteKeepsItsButtonsHiddenWhenItsRowIsBoundAgain() {
        // 赵小骑 accepts 李老师书店's invite; the list binds the row again, as when it scrolls
        login(RIDER, "123456");
        ListView invites = menu(openMine("小骑手"), "所属店铺").findViewById(R.id.list_view);
        // The invite is accepted from one bound row; row() then binds a second one from the
        // adapter's data.
        row(invites, "李老师书店").findViewById(R.id.tv_agree).performClick();
        AppDriver.settle();
        View again = row(invites, "李老师书店");
        // Both the agree and the refuse buttons must stay GONE on the second binding, which is set
        // only from the data, not from the first click.
        assertEquals(View.GONE, again.findViewById(R.id.tv_agree).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.tv_refuse).getVisibility());
    }

    @Test
    public void aShopSeesItsRidersDeliveryStatisticsAndRecords() {
        login("13900000003", "123456");
        ListView riders = shopRiders("小红水果店").findViewById(R.id.list_view);
        assertTrue(Ui.rows(riders).toString(), Ui.rows(riders).get(Ui.rowWith(riders, "赵小骑")).contains("接单中"));
        Ui.clickRow(riders, "赵小骑");
        Activity rider = follow();
        rider.findViewById(R.id.tv_start_date).performClick();
        pickDate("2018年", "06月", "08日");
        rider.findViewById(R.id.tv_end_date).performClick();
        pickDate("2018年", "06月", "09日");
        Ui.click(rider, R.id.tv_query);
        // the deliveries counted by the day they were done, or taken while they run
        String shown = texts(rider);
        // In the picked range: 2 total = 0 under way + 2 finished.
        assertTrue(shown, shown.contains("总派送单数：2|正在派送单数：0|已完成派送单数：2"));

        Ui.click(rider, R.id.rl_detail);
        Activity records = follow();
        // The idle lets the records load before the rows are read.
        Ui.idle(200);
        List<String> rows = Ui.rows((ListView) records.findViewById(R.id.recycler_view));
        // The records list all three of his deliveries, and the one still under way comes first.
        assertEquals(rows.toString(), 3, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("RD2018061000001") && rows.get(0).contains("派送中"));
    }

    /**
     * The shop's riders (EmpActivity), opened from 我的店铺 with the shop's 员工 button. The first
     * commit hides that button (MyMarketShopActivity sets it GONE), so the test taps it as it is.
     */
    private static Activity shopRiders(String shop) {
        ListView shops = openMine("我的店铺").findViewById(R.id.list_view);
        // The owner's shop list row carries tv_emp, which opens that shop's riders; it is tapped
        // whatever its visibility.
        row(shops, shop).findViewById(R.id.tv_emp).performClick();
        return follow();
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void applyingNeedsTheRealNameAWalletThePhotosAndTheAgreement() {
        // 王小红 has not passed the real-name check
        login("13900000003", "123456");
        // This owner has not passed real-name verification, so the apply button shows a dialog
        // instead of starting step one.
        Ui.click(openMine("申请小骑手"), R.id.btn_apply);
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("你还未实名认证，无法申请"));

        // 李老师 has, but has no wallet yet; the photos and the agreement come first
        login("13800000002", "654321");
        Ui.click(openMine("申请小骑手"), R.id.btn_apply);
        Activity one = follow();
        // Each tap of 下一步 shows only the first missing item, so they are supplied one at a time in
        // the order the form checks them: avatar, both card sides, the agreement, then the wallet.
        Ui.click(one, R.id.btn_next);
        Activity two = follow();
        Ui.click(two, R.id.btn_next);
        assertTrue(texts(two), texts(two).contains("请上传正面清晰半身照"));
        Ui.addPhoto(two, (ViewGroup) two.findViewById(R.id.snpl_apply_avatar));
        Ui.addPhoto(two, (ViewGroup) two.findViewById(R.id.snpl_apply_card));
        Ui.idle(2500);
        Ui.click(two, R.id.btn_next);
        assertTrue(texts(two), texts(two).contains("请上传身份证正反面照片"));
        Ui.addPhoto(two, (ViewGroup) two.findViewById(R.id.snpl_apply_card));
        Ui.idle(2500);
        Ui.click(two, R.id.btn_next);
        assertTrue(texts(two), texts(two).contains("请仔细阅读《服务协议》"));
        two.findViewById(R.id.view_agreement).performClick();
        Ui.idle(2500);
        Ui.click(two, R.id.btn_next);
        // Everything on the form is complete, but this account has no wallet, so a dialog stops
        // the application.
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("要申请成为小骑手，需要先初始化钱包"));
        assertTrue(texts(openMine("申请小骑手")).contains("申请成为小骑手"));   // nothing stored
    }

    @Test
    public void aRiderWhoStoppedIsNotOfferedAndADeliveryIsSettledOnceReceived() {
        // 赵小骑 stops taking orders
        login(RIDER, "123456");
        Activity riding = openMine("我的派送");
        // Stopping takes the same tv_change_status tap on 我的派送 as starting does on the riding
        // home.
        Ui.click(riding, R.id.tv_change_status);
        assertTrue(texts(riding), texts(riding).contains("当前状态：忙碌（停止接单）|开始接单"));

        // so 王小红 cannot send a paid order with him
        Activity sale = paidOrderOpenedByTheShop();
        sale.findViewById(R.id.view_delivery1).performClick();
        Ui.pick("商家配送");
        sale.findViewById(R.id.view_sender).performClick();
        // With no free rider, the sender tap only shows a toast and opens no picker.
        assertEquals("暂无空闲小骑手", ShadowToast.getTextOfLatestToast());

        // a delivered order is settled to the rider once its buyer confirms receipt
        login("13800000001", "123456");
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        // The buyer confirms receipt of the seed order that was delivered but not yet received.
        row(bought, "RD2018060900001").findViewById(R.id.confirm).performClick();
        Ui.clickInDialog("确认");
        AppDriver.settle();
        login(RIDER, "123456");
        Activity income = menu(openMine("我的派送"), "我的收入");
        // tv_all stays 4.00, and tv_un_all drops from 2.00 to 0.00, since that order held the only
        // unsettled 2.00.
        assertEquals("4.00", Ui.text(income, R.id.tv_all));
        assertEquals("0.00", Ui.text(income, R.id.tv_un_all));
        Activity completed = menu(openMine("我的派送"), "已完成订单");
        String shown = texts(completed);
        // The completed row now shows the order as settled.
        assertTrue(shown, shown.contains("订单编号：RD2018060900001|派送时间：2018-06-09 10:40:00|订单状态：已结算"));
    }
}
