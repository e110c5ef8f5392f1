package net.calralix.wisdomcampus.market2;

import static net.calralix.wisdomcampus.market2.Ui.follow;
import static net.calralix.wisdomcampus.market2.Ui.openCart;
import static net.calralix.wisdomcampus.market2.Ui.shopRow;
import static net.calralix.wisdomcampus.market2.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.market2.activity.CartActivity;
import net.calralix.wisdomcampus.market2.activity.CartAppointmentActivity;
import net.calralix.wisdomcampus.market2.activity.CartSettlementActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, its settlement and payment, and booking at a shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class CartTest {

    @Before
    public void setUp() {
        // The order matters: the server runs first, then the started services, then the campus
        // setting, and only then the login, which must succeed or every later step would run
        // logged out.
        AppDriver.startServer();
        AppDriver.runStartedServices();
        Ui.deviceOnCampus();
        // This phone number is the one the settlement screen shows next to the receiver's name in
        // the settlement test.
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    /** The shop's page, opened from the shop list of the life home (Market4Fragment). */
    private static Activity openShop(String name) {
        // Main tab index 6 shows the shop list; the shop's card is tapped on its rcr_view child,
        // not on the row itself.
        Main2Activity main = Ui.main(6);
        RecyclerView shops = main.findViewById(R.id.recycler_view);
        Ui.item(shops, name).findViewById(R.id.rcr_view).performClick();
        Activity shop = follow();
        assertTrue(shop instanceof SupermarketActivity);
        // The half second lets the shop page's goods load and lay out before plus looks for their
        // names.
        Ui.idle(500);
        return shop;
    }

    /** The goods row of a shop's row in the cart. */
    private static View goodsRow(View shopRow, String goods) {
        ListView list = shopRow.findViewById(R.id.list_view);
        // The row is found by a text the goods row contains, such as 农夫山泉 for 农夫山泉 550ml, and a
        // missing row fails with the list's rows in the message.
        int row = Ui.rowWith(list, goods);
        assertTrue("no " + goods + " in " + Ui.rows(list), row >= 0);
        // Lays out the list first so the row exists as a child; getChildAt(row) then relies on the
        // row's position being its child index, which holds while the list starts at its first
        // row.
        Ui.layout(list);
        return list.getChildAt(row);
    }

    /** Taps + on the goods of the shop's page. */
    private static void plus(Activity shop, String goods) {
        // Starts at the goods' name and climbs to the nearest ancestor that holds a "+", so the +
        // tapped is that goods' own and not a neighbour's.
        View row = Ui.findText(shop.getWindow().getDecorView(), goods);
        while (Ui.findText(row, "+") == null) {
            row = (View) row.getParent();
        }
        Ui.findText(row, "+").performClick();
        // settle() lets the server's answer to each + arrive, so three calls in a row add three
        // packs, not fewer.
        AppDriver.settle();
    }

    @Test
    public void goodsAddedAtAShopAreCountedChangedRemovedAndSynced() {
        // add a bottle of water on the shop's page
        plus(openShop("校园便利店"), "农夫山泉 550ml");

        // the cart: one row per shop with its total and whether it reaches the minimum
        CartActivity cart = openCart();
        View fruit = shopRow(cart, "小红水果店");
        // The fruit shop already holds ￥22.5 of goods from the stored data, which is above its
        // minimum, so it offers 去结算; one bottle at the store gives ￥2, below its ￥20 minimum.
        assertTrue(Ui.texts(fruit), Ui.texts(fruit).contains("合计： ￥22.5|去结算"));
        View store = shopRow(cart, "校园便利店");
        assertTrue(Ui.texts(store), Ui.texts(store).contains("农夫山泉 550ml") && Ui.texts(store).contains("合计： ￥2|￥20起送"));

        // two bottles; the book shop's goods removed
        goodsRow(store, "农夫山泉").findViewById(R.id.btn_increase).performClick();
        // Lets the cart redraw its total: two bottles at ￥2 make ￥4.
        Ui.idle(10);
        assertTrue(Ui.texts(shopRow(cart, "校园便利店")), Ui.texts(shopRow(cart, "校园便利店")).contains("合计： ￥4|"));
        shopRow(cart, "李老师书店").findViewById(R.id.iv_clear).performClick();
        Ui.clickInDialog("删除");
        AppDriver.settle();
        // Leaving the cart is what makes the changed amounts reach the server, so the next visit
        // shows what was stored.
        cart.findViewById(R.id.iv_left).performClick();
        AppDriver.settle();
        assertTrue(cart.isFinishing());

        // the server's cart, as the next visit loads it
        CartActivity again = openCart();
        String shown = texts(again);
        assertFalse(shown, shown.contains("李老师书店"));
        View stored = shopRow(again, "校园便利店");
        // The amount 2 and the total ￥4 come back from the server, not from the screen just left.
        assertEquals("2", ((TextView) goodsRow(stored, "农夫山泉").findViewById(R.id.tv_amount)).getText().toString());
        assertTrue(Ui.texts(stored), Ui.texts(stored).contains("合计： ￥4|"));
    }

    @Test
    public void aShopsCartIsSettledWithFreightAndACouponAndPaidFromTheWallet() {
        // the buyer takes the shop's coupon and puts 3 packs of biscuits (24.00) in the cart
        Activity shop = openShop("校园便利店");
        shop.findViewById(R.id.tv_shop_coupon).performClick();
        Ui.idle(10);
        RecyclerView offered = ShadowDialog.getLatestDialog().findViewById(R.id.rv_available);
        // Takes the coupon that needs ￥20 of goods before it applies; 3 packs at ￥8 give ￥24,
        // enough for it.
        Ui.item(offered, "满20.0元可用").findViewById(R.id.tv_receive).performClick();
        AppDriver.settle();
        ShadowDialog.getLatestDialog().dismiss();
        plus(shop, "奥利奥饼干");
        plus(shop, "奥利奥饼干");
        plus(shop, "奥利奥饼干");
        AppDriver.settle();

        CartActivity cart = openCart();
        shopRow(cart, "校园便利店").findViewById(R.id.tv_settlement).performClick();
        Activity settle = follow();
        assertTrue(settle instanceof CartSettlementActivity);
        String shown = texts(settle);
        assertTrue(shown, shown.contains("收货人：张小明     13800000001"));
        // ￥24.00 of biscuits plus ￥3.00 freight gives ￥27.00 before the coupon is chosen.
        assertTrue(shown, shown.contains("运费：￥3.00       合计：￥27.00") && shown.contains("有优惠券可用"));

        settle.findViewById(R.id.view_coupons).performClick();
        Activity coupons = follow();
        Ui.item((RecyclerView) coupons.findViewById(R.id.recycler_view), "限校园便利店使用").findViewById(R.id.tv_receive).performClick();
        AppDriver.settle();
        // Choosing the coupon takes ￥3.00 off: 27.00 − 3.00 = ￥24.00.
        assertTrue(texts(settle), texts(settle).contains("运费：￥3.00       合计：￥24.00"));

        settle.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle();
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("下单成功"));
        Ui.clickInDialog("去支付");
        AppDriver.settle();
        Activity pay = follow();
        // Either price format is accepted, since only the amount matters here.
        assertTrue(texts(pay), texts(pay).contains("￥24.00") || texts(pay).contains("24.00"));
        Ui.payFromWallet(pay, "123456");
        assertTrue(texts(pay), texts(pay).contains("支付成功"));
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("支付成功"));

        // as stored: the order priced from the stored goods, paid from the wallet (200 - 24)
        Activity bought = Ui.openMine("我购买的");
        ListView orders = bought.findViewById(R.id.list_view);
        // rowWith's position picks the same row out of rows, so the whole order's text is checked
        // at once.
        String order = Ui.rows(orders).get(Ui.rowWith(orders, "奥利奥饼干"));
        assertTrue(order, order.contains("共3件商品   实付款：￥24.00") && order.contains("已付款"));
        Ui.clickRow(orders, "奥利奥饼干");
        Activity detail = follow();
        assertTrue(texts(detail), texts(detail).contains("商品金额|￥24.00|运费|￥3.00|优惠券|￥3.00|实付款：￥24.00"));
        Activity wallet = Ui.openMine("我的钱包");
        // The wallet started at ￥200.00 and paid ￥24.00, leaving ￥176.00.
        assertEquals("￥176.00", Ui.text(wallet, R.id.balance));
    }

    @Test
    public void goodsAreBookedForPickingUpAtTheShop() {
        Activity shop = openShop("校园便利店");
        plus(shop, "农夫山泉 550ml");
        plus(shop, "农夫山泉 550ml");
        AppDriver.settle();
        shop.findViewById(R.id.car_appointment).performClick();
        Activity booking = follow();
        assertTrue(booking instanceof CartAppointmentActivity);
        String shown = texts(booking);
        // Two bottles at ￥2 each give the ￥4 subtotal.
        assertTrue(shown, shown.contains("农夫山泉 550ml") && shown.contains("小计：￥4") && shown.contains("张小明"));
        Ui.type(booking, R.id.et_note, "放学后来取");
        booking.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle();
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("预约成功"));
        Ui.idle(10);
        // The badge on the shop's cart icon hides once the booked goods leave the cart.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.car_badge).getVisibility());   // the booked goods leave the cart

        // as stored: the appointment in 我的预约, at the goods' stored price
        Ui.clickInDialog("去查看");
        Activity mine = follow();
        String listed = texts(mine);
        // The booking keeps the goods' stored price, ￥4.00 for the two bottles.
        assertTrue(listed, listed.contains("农夫山泉 550ml 天然饮用水|预约时间：") && listed.contains("预计价格：￥4.00"));
    }

    // ---- the rules of the cart and the settlement ----

    @Test
    public void theCartKeepsTheMinimumAndTheSettlementTheWayOfTaking() {
        Activity shop = openShop("校园便利店");
        plus(shop, "奥利奥饼干");
        CartActivity cart = openCart();
        // below the 20 the shop delivers from: no settlement
        shopRow(cart, "校园便利店").findViewById(R.id.tv_settlement).performClick();
        Ui.idle(10);
        // One pack at ￥8 is below the ￥20 minimum, so the tap starts no screen at all.
        assertNull(shadowOf((Application) Ui.context()).peekNextStartedActivity());

        // the book shop does not let buyers take goods at the shop
        shopRow(cart, "李老师书店").findViewById(R.id.tv_settlement).performClick();
        Activity books = follow();
        books.findViewById(R.id.tv_select_take).performClick();
        // The book shop's settlement opens, but choosing pick-up there only shows this toast.
        assertEquals("店铺不支持到店自提", ShadowToast.getTextOfLatestToast());

        // taken at the shop, the order carries no freight
        shop = openShop("校园便利店");
        plus(shop, "奥利奥饼干");
        plus(shop, "奥利奥饼干");
        cart = openCart();
        shopRow(cart, "校园便利店").findViewById(R.id.tv_settlement).performClick();
        Activity settle = follow();
        assertTrue(texts(settle), texts(settle).contains("运费：￥3.00       合计：￥27.00"));
        settle.findViewById(R.id.tv_select_take).performClick();
        AppDriver.settle();
        // Pick-up drops the ￥3.00 freight, so the total falls from ￥27.00 to ￥24.00.
        assertTrue(texts(settle), texts(settle).contains("运费：￥0       合计：￥24.00"));
    }

    @Test
    public void anOrderPlacedIsPaidAtItsOwnPriceWhenTheWayOfTakingIsTappedAfterwards() {
        Activity shop = openShop("校园便利店");
        plus(shop, "奥利奥饼干");
        plus(shop, "奥利奥饼干");
        plus(shop, "奥利奥饼干");
        CartActivity cart = openCart();
        shopRow(cart, "校园便利店").findViewById(R.id.tv_settlement).performClick();
        Activity settle = follow();
        assertTrue(texts(settle), texts(settle).contains("运费：￥3.00       合计：￥27.00"));
        settle.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle();
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("下单成功"));
        Ui.clickInDialog("去支付");
        AppDriver.settle();
        // the buyer leaves the pay screen, taps 到店自提 on the placed order and pays it
        follow().finish();
        settle.findViewById(R.id.tv_select_take).performClick();
        AppDriver.settle();
        settle.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle();
        Activity pay = follow();
        // The placed order keeps its ￥27.00 price with freight; tapping pick-up afterwards must
        // not reprice it to ￥24.00.
        assertTrue(texts(pay), texts(pay).contains("27.00") && !texts(pay).contains("24.00"));
    }

    @Test
    public void anOrderBeyondTheStockOrOfTheBuyersOwnGoodsIsRefused() {
        Activity shop = openShop("校园便利店");
        plus(shop, "清风抽纸 3包");
        CartActivity cart = openCart();
        View tissues = goodsRow(shopRow(cart, "校园便利店"), "清风抽纸");
        // One pack plus 15 taps asks for 16 packs, more than the stored stock, so the server
        // refuses the order at submit.
        for (int i = 0; i < 15; i++) {
            tissues.findViewById(R.id.btn_increase).performClick();
        }
        Ui.idle(10);
        shopRow(cart, "校园便利店").findViewById(R.id.tv_settlement).performClick();
        Activity settle = follow();
        settle.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle();
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("下单失败|清风抽纸 3包库存不足"));

        // 鲜果时光 is the buyer's own shop
        shop = openShop("鲜果时光");
        plus(shop, "西瓜果切 一盒");
        plus(shop, "西瓜果切 一盒");
        cart = openCart();
        shopRow(cart, "鲜果时光").findViewById(R.id.tv_settlement).performClick();
        settle = follow();
        settle.findViewById(R.id.tv_submit).performClick();
        AppDriver.settle();
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("下单失败|不能购买自己的商品"));
    }
}
