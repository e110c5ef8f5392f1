/*
 * End-to-end Robolectric tests of shop promotions and coupons: the shop owner creates and ends a
 * promotion and adds a coupon, while the customer takes coupons in the shop, applies them at
 * settlement, pays and cancels. Tests drive screens through Steps and the private helpers at the
 * end, which chain Me entries into the shop (shopFromMyCoupons), its coupon dialog
 * (openShopCoupons, takeShopCoupon) and a repeat of the bought order SENT into the cart and
 * settlement (settleAgainShop, settleAgain). Each test starts the server in setUp and then relies
 * on the seeded state, such as one 0.8折 coupon under 我的优惠券.
 */
package net.calralix.wisdomcampus.orders;

import static net.calralix.wisdomcampus.orders.Steps.answer;
import static net.calralix.wisdomcampus.orders.Steps.assertVisible;
import static net.calralix.wisdomcampus.orders.Steps.follow;
import static net.calralix.wisdomcampus.orders.Steps.items;
import static net.calralix.wisdomcampus.orders.Steps.load;
import static net.calralix.wisdomcampus.orders.Steps.loginAs;
import static net.calralix.wisdomcampus.orders.Steps.open;
import static net.calralix.wisdomcampus.orders.Steps.openMine;
import static net.calralix.wisdomcampus.orders.Steps.openShopManager;
import static net.calralix.wisdomcampus.orders.Steps.openRow;
import static net.calralix.wisdomcampus.orders.Steps.orderRow;
import static net.calralix.wisdomcampus.orders.Steps.pick;
import static net.calralix.wisdomcampus.orders.Steps.press;
import static net.calralix.wisdomcampus.orders.Steps.row;
import static net.calralix.wisdomcampus.orders.Steps.tap;
import static net.calralix.wisdomcampus.orders.Steps.text;
import static net.calralix.wisdomcampus.orders.Steps.texts;
import static net.calralix.wisdomcampus.orders.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import java.math.BigDecimal;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.coupons.activity.CouponChoseActivity;
import net.calralix.wisdomcampus.coupons.activity.CouponDetailActivity;
import net.calralix.wisdomcampus.coupons.activity.CouponsAddActivity;
import net.calralix.wisdomcampus.coupons.activity.CouponsManagerActivity;
import net.calralix.wisdomcampus.coupons.activity.MyCouponActivity;
import net.calralix.wisdomcampus.coupons.activity.PromotionAddActivity;
import net.calralix.wisdomcampus.coupons.activity.PromotionDetailActivity;
import net.calralix.wisdomcampus.coupons.activity.PromotionManagerActivity;
import net.calralix.wisdomcampus.market2.activity.CartSettlementActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Coupons: 小红水果店 (王小红 10003) creates a promotion and a coupon, lists them and ends the
 * promotion; 张小明 (10001) takes a coupon in the shop, finds it among his (Me: 我的优惠券) and picks it at
 * settlement, where the price drops by its rule; then the coupon rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    /**
     * Repeating this order puts 3 × 9.90 = 29.70 of goods in the cart; settlement adds 2.00
     * freight, giving the 31.70 total the settlement tests start from.
     */
    private static final String SENT = "OC2018060300001";   // 3 bananas of 9.9 from 小红水果店

    @Before
    public void setUp() {
        // The server is started before its started services run, and settle lets their work finish
        // before a test logs in.
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
    }

    // ---- jobs ----

    @Test
    public void aShopCreatesAPromotionListsItAndEndsIt() {
        loginAs("13900000003", "123456");
        // Promotions are reached through the shop manager's coupon row; two are seeded, and a
        // newly added one is listed first.
        Activity promotions = open(openShopManager("小红水果店"), R.id.rl_coupon);
        assertTrue(promotions instanceof PromotionManagerActivity);
        RecyclerView list = promotions.findViewById(R.id.recycler_view);
        assertEquals(2, items(list));
        // The expected value is the row's strings in the form texts returns them, with a bar after
        // each.
        assertEquals("端午特惠|端午节限时优惠|", texts(row(list, 0)));
        assertEquals("开业大酬宾|新店开业，领券立减|", texts(row(list, 1)));

        Activity add = open(promotions, R.id.tv_right);
        assertTrue(add instanceof PromotionAddActivity);
        type(add, R.id.et_name, "暑期特惠");
        type(add, R.id.et_description, "暑假期间领券立减");
        // These two choices set one coupon kind per promotion and no stacking with other
        // promotions, which the detail screen reads back as tv_coupon_rule and tv_unique.
        add.findViewById(R.id.radio_rule_unique).performClick();
        add.findViewById(R.id.radio_unique_no).performClick();
        press(add, R.id.tv_right);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // Saving finishes the add screen, but the list underneath is only recounted after load(),
        // where the new promotion shows first among three.
        load();
        assertEquals(3, items(list));
        assertEquals("暑期特惠|暑假期间领券立减|", texts(row(list, 0)));

        Activity detail = openRow(list, 0);
        assertTrue(detail instanceof PromotionDetailActivity);
        assertEquals("APP端发放", text(detail, R.id.tv_coupon_type));
        assertEquals("当前活动下，只能领取一种优惠券", text(detail, R.id.tv_coupon_rule));
        assertEquals("不和其他活动叠加", text(detail, R.id.tv_unique));
        assertEquals("结束活动", text(detail, R.id.tv_finish));
        // Ending asks for confirmation; after 确定 the same button's text turns into 活动已结束 on the
        // open screen.
        detail.findViewById(R.id.tv_finish).performClick();
        assertTrue(Steps.dialogTexts().contains("结束后，用户无法领取和使用当前活动的优惠券，确定结束活动吗？"));
        answer("确定");
        assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("活动已结束", text(detail, R.id.tv_finish));

        // as stored: the new promotion has ended
        RecyclerView again = open(openShopManager("小红水果店"), R.id.rl_coupon).findViewById(R.id.recycler_view);
        assertEquals("活动已结束", text(openRow(again, 0), R.id.tv_finish));
    }

    @Test
    public void aShopAddsACouponToItsPromotionAndListsIt() {
        loginAs("13900000003", "123456");
        RecyclerView promotions = open(openShopManager("小红水果店"), R.id.rl_coupon).findViewById(R.id.recycler_view);
        // Row 1 is the 开业大酬宾 promotion; its coupon row leads to that promotion's list with a 0.8折
        // and a 5.0￥ coupon.
        Activity coupons = open(openRow(promotions, 1), R.id.rl_coupon);   // 开业大酬宾
        assertTrue(coupons instanceof CouponsManagerActivity);
        RecyclerView list = coupons.findViewById(R.id.recycler_view);
        assertEquals(2, items(list));
        assertTrue(texts(row(list, 0)).contains("0.8折"));
        assertTrue(texts(row(list, 1)).contains("5.0￥"));

        Activity add = open(coupons, R.id.tv_right);
        assertTrue(add instanceof CouponsAddActivity);
        // fillCoupon makes an amount-off coupon of 6 from 30, issued 50 times, valid 7 days after
        // taking, for registered users and up; the everyday choice then limits each user to one a
        // day.
        fillCoupon(add, "满30减6", "6", "30");
        add.findViewById(R.id.radio_btn_everyday).performClick();
        press(add, R.id.tv_right);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        load();
        assertEquals(3, items(list));
        // Amount-off coupons are shown as the amount with one decimal followed by ￥, so 6 appears
        // as 6.0￥.
        assertTrue(texts(row(list, 0)).contains("6.0￥"));

        Activity detail = openRow(list, 0);
        assertTrue(detail instanceof CouponDetailActivity);
        assertEquals("满30减6", text(detail, R.id.tv_name));
        assertEquals("店内消费满30元立减6元", text(detail, R.id.tv_description));
        assertEquals("生效中", text(detail, R.id.tv_status));
        assertEquals("限本店铺使用", text(detail, R.id.tv_range));
        assertEquals("立减", text(detail, R.id.tv_type));
        assertEquals("￥6", text(detail, R.id.tv_amount));
        assertEquals("满 ￥30 元可用", text(detail, R.id.tv_condition));
        // A fresh coupon still has all 50 of its issue left to take.
        assertEquals("50", text(detail, R.id.tv_total));
        assertEquals("50", text(detail, R.id.tv_remaining));
        assertEquals("注册及以上", text(detail, R.id.tv_level));
        assertEquals("领取后 7 天内可用", text(detail, R.id.tv_valid_time));
        assertEquals("活动期间每人每天领取一张", text(detail, R.id.tv_restriction));
    }

    @Test
    public void aUserTakesAShopsCouponAndFindsItAmongHisCoupons() {
        loginAs("13800000001", "123456");
        Activity mine = openMine("我的优惠券");
        assertTrue(mine instanceof MyCouponActivity);
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        // The customer starts with one coupon, the 0.8折 one.
        assertEquals(1, items(list));
        assertTrue(texts(row(list, 0)).contains("0.8折"));

        // 去使用 leads to the coupon's shop, which hands out its coupons
        tap(list, row(list, 0).findViewById(R.id.tv_receive));
        Activity shop = follow();
        load();
        assertTrue(shop instanceof SupermarketActivity);
        takeShopCoupon(shop, "5.0￥");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        RecyclerView again = openMine("我的优惠券").findViewById(R.id.recycler_view);
        assertEquals(2, items(again));
        // The newly taken 5.0￥ coupon is listed first, bound to this shop, ahead of the 0.8折 one
        // held before.
        assertTrue(texts(row(again, 0)).contains("5.0￥") && texts(row(again, 0)).contains("限小红水果店使用"));
        assertTrue(texts(row(again, 1)).contains("0.8折"));
    }

    @Test
    public void atSettlementAChosenCouponLowersThePriceByItsRule() {
        loginAs("13800000001", "123456");
        takeShopCoupon(shopFromMyCoupons(), "5.0￥");

        Activity settlement = settleAgain(SENT);
        // Before a choice the settlement only says a coupon is usable and charges the full 31.70.
        assertEquals("有优惠券可用", text(settlement, R.id.tv_selected_coupons));
        assertTrue(total(settlement), total(settlement).endsWith("合计：￥31.70"));

        Activity chose = open(settlement, R.id.view_coupons);
        assertTrue(chose instanceof CouponChoseActivity);
        RecyclerView coupons = chose.findViewById(R.id.recycler_view);
        assertEquals(2, items(coupons));
        // Only row 0, the 5.0￥ coupon, shows 使用; tapping it closes the chooser and passes the
        // choice back.
        assertEquals("使用", text(row(coupons, 0), R.id.tv_receive));
        assertTrue(texts(row(coupons, 0)).contains("5.0￥"));
        row(coupons, 0).performClick();
        load();
        assertTrue(chose.isFinishing());
        assertEquals("- ￥5.0", text(settlement, R.id.tv_selected_coupons));
        // 31.70 − 5.0 = 26.70: the amount off comes out of the total that already includes
        // freight.
        assertTrue(total(settlement), total(settlement).endsWith("合计：￥26.70"));

        // the order placed is stored at the lowered price
        press(settlement, R.id.tv_submit);
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        // The first row of 我购买的 is the order just submitted, stored at 26.7 for its 3 items.
        assertTrue(texts(bought.getAdapter().getView(0, null, bought)).contains("共3件商品   实付款：￥26.7"));
    }

    @Test
    public void theCouponsToChooseFromAreStillListedWhenTheUserComesBack() {
        loginAs("13800000001", "123456");
        Activity settlement = settleAgain(SENT);
        settlement.findViewById(R.id.view_coupons).performClick();
        // The chooser is started by intent; the test builds it itself from the recorded intent so
        // it can drive its lifecycle.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CouponChoseActivity> chose = Robolectric.buildActivity(CouponChoseActivity.class, intent).setup();
        RecyclerView coupons = chose.get().findViewById(R.id.recycler_view);
        // Without taking the 5.0￥ coupon only the user's 0.8折 coupon is listed.
        assertEquals(1, items(coupons));
        // Pausing, stopping and restarting must leave the same single row, neither emptied nor
        // doubled.
        chose.pause().stop().restart().start().resume();
        assertEquals(1, items(coupons));
    }

    // ---- rules ----

    @Test
    public void aCouponAppliesOnlyFromItsConditionAndADiscountTakesItsShareOff() {
        loginAs("13800000001", "123456");
        takeShopCoupon(shopFromMyCoupons(), "5.0￥");
        Activity settlement = settleAgain(SENT);

        // 29.70 is short of the 50.00 that 满50打8折 asks: it is shown but cannot be picked
        Activity chose = open(settlement, R.id.view_coupons);
        RecyclerView coupons = chose.findViewById(R.id.recycler_view);
        assertVisible(row(coupons, 1).findViewById(R.id.tv_receive), false);
        assertTrue(texts(row(coupons, 1)).contains("0.8折"));
        // Tapping the coupon that is short of its condition leaves the chooser open; the 5.0￥ one
        // at row 0 then applies as before.
        row(coupons, 1).performClick();
        assertFalse(chose.isFinishing());
        row(coupons, 0).performClick();
        load();
        assertTrue(total(settlement).endsWith("合计：￥26.70"));

        // 不使用优惠券 brings the full price back
        Activity chose2 = open(settlement, R.id.view_coupons);
        // tv_do_not_use clears the chosen coupon, and the settlement label reads 不使用优惠券.
        press(chose2, R.id.tv_do_not_use);
        load();
        assertEquals("不使用优惠券", text(settlement, R.id.tv_selected_coupons));
        assertTrue(total(settlement).endsWith("合计：￥31.70"));

        // with six bananas (59.40, 61.40 with the freight) the discount coupon takes 20% off the goods
        Activity shop = settleAgainShop(SENT);
        RecyclerView cart = shop.findViewById(R.id.car_recyclerview);
        // Three taps on + raise the first cart row from 3 to 6 bananas, 6 × 9.90 = 59.40, or 61.40
        // with freight; idle between taps gives each change time to take effect before the next.
        for (int i = 0; i < 3; i++) {
            Steps.findText(row(cart, 0), "+").performClick();
            Steps.idle(10);
        }
        Activity bigger = open(shop, R.id.car_limit);
        assertTrue(total(bigger), total(bigger).endsWith("合计：￥61.40"));
        Activity chose3 = open(bigger, R.id.view_coupons);
        RecyclerView all = chose3.findViewById(R.id.recycler_view);
        // The two coupons' row order is not relied on here, so the discount row is found by its
        // text.
        int discount = texts(row(all, 0)).contains("0.8折") ? 0 : 1;
        assertEquals("使用", text(row(all, discount), R.id.tv_receive));
        row(all, discount).performClick();
        load();
        assertEquals("0.8 折", text(bigger, R.id.tv_selected_coupons));
        // The discount covers goods only: 59.40 × 0.8 = 47.52, plus 2.00 freight = 49.52, rather
        // than 61.40 × 0.8 = 49.12.
        assertTrue(total(bigger), total(bigger).endsWith("合计：￥49.52"));
    }

    @Test
    public void aShopOffersOnlyTheCouponsTheUserMayStillTakeAndAUsedOneIsNoLongerHis() {
        // the running promotion's two coupons, not 端午满30减8 (8.0) of the ended one
        loginAs("13800000001", "123456");
        RecyclerView offered = openShopCoupons(shopFromMyCoupons());
        assertEquals(2, items(offered));
        String both = texts(row(offered, 0)) + texts(row(offered, 1));
        // Both rows' texts are joined so each amount can be found whichever row holds it.
        assertTrue(both, both.contains("5.0￥") && both.contains("0.8折") && !both.contains("8.0￥"));

        // 满20减5 is one per user, 满50打8折 one per user a day
        takeShopCoupon(shopFromMyCoupons(), "5.0￥");
        RecyclerView left = openShopCoupons(shopFromMyCoupons());
        // Once the one-per-user 5.0￥ coupon is taken, only the 0.8折 coupon is still offered.
        assertEquals(1, items(left));
        assertTrue(texts(row(left, 0)).contains("0.8折"));
        takeShopCoupon(shopFromMyCoupons(), "0.8折");
        // With both taken the shop's coupon button is hidden, and the user holds three: the seeded
        // 0.8折 plus the two just taken.
        assertVisible(shopFromMyCoupons().findViewById(R.id.tv_shop_coupon), false);
        assertEquals(3, items(openMine("我的优惠券").findViewById(R.id.recycler_view)));

        // a coupon used on an order is no longer the user's; cancelling the order gives it back
        Activity settlement = settleAgain(SENT);
        Activity chose = open(settlement, R.id.view_coupons);
        // Row 0 is the 5.0￥ coupon, as the label check below confirms.
        row((RecyclerView) chose.findViewById(R.id.recycler_view), 0).performClick();
        load();
        assertEquals("- ￥5.0", text(settlement, R.id.tv_selected_coupons));
        press(settlement, R.id.tv_submit);
        RecyclerView mine = openMine("我的优惠券").findViewById(R.id.recycler_view);
        // Submitting consumes the coupon: two remain, neither of them 5.0￥.
        assertEquals(2, items(mine));
        assertFalse(texts(row(mine, 0)).contains("5.0￥") || texts(row(mine, 1)).contains("5.0￥"));

        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        // Cancelling the first bought order and confirming with 确定 returns the used coupon, back
        // to three.
        bought.getAdapter().getView(0, null, bought).findViewById(R.id.cancel).performClick();
        answer("确定");
        assertEquals(3, items(openMine("我的优惠券").findViewById(R.id.recycler_view)));
    }

    @Test
    public void anOrderPlacedWithACouponIsPaidAtItsLoweredPrice() {
        loginAs("13800000001", "123456");
        takeShopCoupon(shopFromMyCoupons(), "5.0￥");
        Activity settlement = settleAgain(SENT);
        Activity chose = open(settlement, R.id.view_coupons);
        row((RecyclerView) chose.findViewById(R.id.recycler_view), 0).performClick();
        load();
        press(settlement, R.id.tv_submit);

        // from the list and from the order's detail the payment asks for 26.70, not the 31.70 before the coupon
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        // The pay button on the list row opens the pay screen for that order.
        Activity fromList = open(bought.getAdapter().getView(0, null, bought).findViewById(R.id.pay));
        // compareTo ignores scale, so 26.7 and 26.70 count as equal where BigDecimal.equals would
        // not.
        assertEquals(0, new BigDecimal("26.70").compareTo(payAmount(fromList)));
        // open with a ListView and 0 opens the first bought order's detail, whose own pay button
        // must ask for the same amount.
        Activity detail = open(openMine("我购买的").findViewById(R.id.list_view), 0);
        Activity fromDetail = open(detail, R.id.pay);
        assertEquals(0, new BigDecimal("26.70").compareTo(payAmount(fromDetail)));
        fromDetail.findViewById(R.id.btn_pay).performClick();
        Steps.idle(10);
        // The password is typed on the screen's keyboard one key at a time, each found by its
        // label.
        for (char c : "123456".toCharArray()) {
            Steps.findText(fromDetail.findViewById(R.id.keyboard), String.valueOf(c)).performClick();
        }
        AppDriver.settle();
        // 173.30 + 26.70 = 200.00, so the wallet is charged exactly the lowered price provided it
        // held 200.00 before this payment.
        assertEquals("￥173.30", text(openMine("我的钱包"), R.id.balance));
    }

    @Test
    public void aNewCouponIsCheckedOnTheScreenAndByTheServer() {
        loginAs("13900000003", "123456");
        RecyclerView promotions = open(openShopManager("小红水果店"), R.id.rl_coupon).findViewById(R.id.recycler_view);
        Activity coupons = open(openRow(promotions, 1), R.id.rl_coupon);
        Activity add = open(coupons, R.id.tv_right);

        press(add, R.id.tv_right);
        // With nothing filled in, the first check reached is the coupon's name.
        assertEquals("请填写优惠券名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_coupons_name, "八五折");
        type(add, R.id.et_coupons_desc, "全场八五折");
        add.findViewById(R.id.radio_btn_discount).performClick();
        // Choosing the discount type shows the discount fields and hides the amount-off ones.
        assertVisible(add.findViewById(R.id.view_discount), true);
        assertVisible(add.findViewById(R.id.view_sub), false);
        type(add, R.id.et_discount, "1.5");
        press(add, R.id.tv_right);
        // A discount must lie between 0 and 1; both 1.5 and a bare "." get this same range
        // message.
        assertEquals("折扣范围：0 - 1", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_discount, ".");
        press(add, R.id.tv_right);
        assertEquals("折扣范围：0 - 1", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_discount, "0.85");
        type(add, R.id.et_condition_discount, "10");
        type(add, R.id.et_total, "20");
        press(add, R.id.tv_right);
        // With discount, condition and total filled, the missing school is the next refusal.
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.view_school).performClick();
        pick("兰州智慧大学");
        type(add, R.id.et_relative_time, "");
        press(add, R.id.tv_right);
        // Emptying the validity days gives the last refusal made on the screen in this sequence.
        assertEquals("请填写优惠券有效期", ShadowToast.getTextOfLatestToast());

        // an amount off larger than the amount it needs is refused by the server
        add.findViewById(R.id.radio_btn_sub).performClick();
        type(add, R.id.et_amount, ".");
        type(add, R.id.et_condition_amount, "30");
        type(add, R.id.et_relative_time, "7");
        press(add, R.id.tv_right);
        // After switching to the amount-off type, a bare "." is refused as an amount.
        assertEquals("请填写正确的金额", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_amount, "40");
        press(add, R.id.tv_right);
        assertEquals("优惠金额不能大于限制金额", ShadowToast.getTextOfLatestToast());
        // The refused coupon leaves the add screen open, and the reloaded list still has its two
        // coupons.
        assertFalse(add.isFinishing());
        load();
        assertEquals(2, items(coupons.findViewById(R.id.recycler_view)));
    }

    // ---- helpers ----

    /** Me → 我的优惠券 → 去使用 on the first coupon: its shop. */
    private static Activity shopFromMyCoupons() {
        RecyclerView list = openMine("我的优惠券").findViewById(R.id.recycler_view);
        // Row 0 is used, so the shop reached is the one of whichever coupon is listed first.
        tap(list, row(list, 0).findViewById(R.id.tv_receive));
        Activity shop = follow();
        load();
        return shop;
    }

    /** The list of the shop's coupons that its coupon button shows. */
    private static RecyclerView openShopCoupons(Activity shop) {
        shop.findViewById(R.id.tv_shop_coupon).performClick();
        // The wait lets the dialog appear before getLatestDialog reads it; the text check confirms
        // it is the shop's coupon dialog.
        Steps.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Steps.dialogTexts().contains("店铺专属优惠券"));
        return dialog.findViewById(R.id.rv_available);
    }

    /** Takes the shop's coupon that shows the amount. */
    private static void takeShopCoupon(Activity shop, String amount) {
        RecyclerView offered = openShopCoupons(shop);
        // items is re-read on each pass; the first row whose text contains the amount is taken, so
        // with two matching rows the earlier one wins.
        for (int i = 0; i < items(offered); i++) {
            if (texts(row(offered, i)).contains(amount)) {
                tap(offered, row(offered, i).findViewById(R.id.tv_receive));
                return;
            }
        }
        // No matching row fails the test with the amount in the message.
        throw new AssertionError("no coupon " + amount);
    }

    /** 再来一单 on a bought order: the shop with the order's goods in the cart. */
    private static Activity settleAgainShop(String orderKey) {
        ListView bought = openMine("我购买的").findViewById(R.id.list_view);
        // orderRow finds the bought order's row by its key, and its 再来一单 button opens the shop
        // with that order's goods in the cart.
        Activity shop = open(orderRow(bought, orderKey).findViewById(R.id.tv_one_more));
        Steps.idle(600);
        // The cart panel is laid out after the wait so its list has rows that callers read with
        // row() and its car_limit button can be pressed.
        Steps.layout(shop.findViewById(R.id.car_mainfl));
        return shop;
    }

    /** 再来一单 on a bought order, then 去结算: the settlement of the same goods. */
    private static Activity settleAgain(String orderKey) {
        // car_limit is the cart's 去结算 button, leading to the settlement screen.
        Activity settlement = open(settleAgainShop(orderKey), R.id.car_limit);
        assertTrue(settlement instanceof CartSettlementActivity);
        return settlement;
    }

    /** The amount the pay screen's button asks for: 确认使用钱包支付￥n元. */
    private static BigDecimal payAmount(Activity pay) {
        String button = text(pay, R.id.btn_pay);
        assertTrue(button, button.startsWith("确认使用钱包支付￥") && button.endsWith("元"));
        // Example: 确认使用钱包支付￥26.70元 loses the prefix and the trailing 元, leaving 26.70 to parse.
        return new BigDecimal(button.substring("确认使用钱包支付￥".length(), button.length() - 1));
    }

    private static String total(Activity settlement) {
        // The total's text ends with 合计：￥ and the amount, which is why callers check it with
        // endsWith.
        return text(settlement, R.id.tv_total_price);
    }

    private static void fillCoupon(Activity add, String name, String amount, String condition) {
        type(add, R.id.et_coupons_name, name);
        // The description is built from condition and amount, so 30 and 6 give 店内消费满30元立减6元, which
        // the detail shows back.
        type(add, R.id.et_coupons_desc, "店内消费满" + condition + "元立减" + amount + "元");
        type(add, R.id.et_amount, amount);
        type(add, R.id.et_condition_amount, condition);
        // Every coupon from this helper is issued 50 times, valid 7 days after taking and open to
        // registered users and up.
        type(add, R.id.et_total, "50");
        add.findViewById(R.id.view_school).performClick();
        pick("兰州智慧大学");
        type(add, R.id.et_relative_time, "7");
        add.findViewById(R.id.radio_btn_register).performClick();
    }
}
