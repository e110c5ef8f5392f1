/*
 * Robolectric tests of a shop's supermarket screen, reached by openShop, which searches the market
 * and opens the shop from the 店铺 results tab. Goods are counted with each row's + and − controls.
 * The cart bar's badge, amount, missing-amount hint and settle button (car_limit) must follow
 * every change, and so must a count changed from the shop's own search screen. The rules test
 * first sets the owner's hours through MyShopTest.manageShop, then logs in as a second account to
 * hit the stock limit and the closed-shop refusal. plus is the shared step for every count.
 */
package net.calralix.wisdomcampus.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.Calendar;
import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market2.activity.CartSettlementActivity;
import net.calralix.wisdomcampus.skills.Ui;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** A shop's supermarket page, its cart with the + / − widget, its goods search, the order. */
@RunWith(RobolectricTestRunner.class)
public class SupermarketTest {

    @Before
    public void setUp() {
        Ui.start();
    }

    @Test
    public void goodsAreAddedWithPlusAndMinusTheTotalFollowsAndTheOrderOpens() {
        Ui.login("13800000001", "123456");
        Activity shop = openShop("便利", "校园便利店");
        assertTrue(shop instanceof SupermarketActivity);
        // rv_food holds the shop's goods rows, and plus clicks the "+" inside a named row.
        RecyclerView goods = shop.findViewById(R.id.rv_food);

        plus(goods, "农夫山泉 550ml");
        plus(goods, "农夫山泉 550ml");
        plus(goods, "乐事薯片 原味");
        // The badge counts pieces, 2 + 1 = 3. The water costs 2.0, since the chips alone give 6.5
        // in the search test and (10.5 − 6.5) / 2 = 2.0. The hint is 20.0 − 10.5 = 9.5.
        assertEquals("3", Ui.text(shop, R.id.car_badge));
        assertEquals("￥10.5", Ui.text(shop, R.id.car_amount));
        assertEquals("还差 ￥9.5 起送", Ui.text(shop, R.id.car_amount_hint));

        // One "−" on the water line leaves 3 − 1 = 2 pieces and 10.5 − 2.0 = 8.5.
        Ui.clickText(Ui.rowWith(goods, "农夫山泉 550ml"), "−");
        assertEquals("2", Ui.text(shop, R.id.car_badge));
        assertEquals("￥8.5", Ui.text(shop, R.id.car_amount));
        shop.findViewById(R.id.car_limit).performClick();   // below the 20.0 the shop delivers from
        Ui.idle(10);
        // While the amount is below the minimum, the settle click must start no activity;
        // peekNextStartedActivity does not consume the queue.
        assertEquals(null, Shadows.shadowOf((Application) Ui.context()).peekNextStartedActivity());

        plus(goods, "清风抽纸 3包");
        plus(goods, "奥利奥饼干");
        // Tissues and Oreo add 26.4 − 8.5 = 17.9, passing the 20.0 minimum, so the missing-amount
        // hint is gone.
        assertEquals("￥26.4", Ui.text(shop, R.id.car_amount));
        assertEquals(View.GONE, shop.findViewById(R.id.car_amount_hint).getVisibility());
        Ui.idle(1100);
        Activity settle = Ui.open(shop, R.id.car_limit);
        // The settlement screen repeats both goods and the same 26.4 subtotal.
        assertTrue(settle instanceof CartSettlementActivity);
        List<String> shown = Ui.texts(settle);
        assertTrue(shown.toString(), shown.contains("农夫山泉 550ml") && shown.contains("奥利奥饼干")
                && shown.contains("小计：￥26.4"));
    }

    @Test
    public void theShopsGoodsAreSearchedAndACountChangedThereReachesTheCart() {
        Ui.login("13800000001", "123456");
        Activity shop = openShop("便利", "校园便利店");
        Activity search = Ui.open(shop, R.id.iv_search);
        assertTrue(search instanceof SupermarketSearchActivity);
        EditText box = search.findViewById(R.id.cet_search_view);
        // Setting the text and calling onEditorAction with IME_ACTION_SEARCH triggers the query
        // the way the keyboard's search key would, with no button.
        box.setText("薯片");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.rv_result);
        List<String> shown = Ui.texts(found);
        assertTrue(shown.toString(), shown.contains("乐事薯片 原味") && !shown.contains("农夫山泉 550ml"));

        Ui.tap(found, Ui.rowWith(found, "乐事薯片 原味"));
        Activity detail = Ui.follow();
        Ui.clickText(detail.findViewById(R.id.detail_add), "+");
        Ui.idle(10);
        // One chips piece makes the bar read 1 and 6.5, the unit price used for the worked totals
        // of the first test.
        assertEquals("1", Ui.text(shop, R.id.car_badge));
        assertEquals("￥6.5", Ui.text(shop, R.id.car_amount));
        RecyclerView goods = shop.findViewById(R.id.rv_food);
        assertTrue(Ui.texts(Ui.rowWith(goods, "乐事薯片 原味")).contains("1"));
        // A row that was never counted offers no "−", so the water row must not contain one.
        assertEquals(null, Ui.findText(Ui.rowWith(goods, "农夫山泉 550ml"), "−"));
    }

    // ---- rules ----

    @Test
    public void theCartStopsAtTheStockAndAShopOutsideItsHoursTakesNoOrder() {
        // the owner sets hours that do not hold the present hour
        Ui.login("13800000001", "123456");
        // from lies two hours ahead, so the window from–from+1 never holds the present hour: at 14
        // it is 16时 to 17时. Above 20, hour + 2 would reach 23 and from + 1 would pass 23, so it
        // wraps to 01时 to 02时.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int from = hour <= 20 ? hour + 2 : 1;
        Activity manage = MyShopTest.manageShop("鲜果时光");
        // Each time dialog has an hour wheel (index 0) and a minute wheel (index 1), both
        // confirmed with 确定.
        manage.findViewById(R.id.tv_start_time).performClick();
        Ui.turn(Ui.wheels().get(0), String.format("%02d时", from));
        Ui.turn(Ui.wheels().get(1), "00分");
        Ui.dialogButton("确定");
        Ui.idle(1100);
        manage.findViewById(R.id.tv_end_time).performClick();
        Ui.turn(Ui.wheels().get(0), String.format("%02d时", from + 1));
        Ui.turn(Ui.wheels().get(1), "00分");
        Ui.dialogButton("确定");
        Ui.load();

        // The limits below are checked on a second account's cart, not on the owner's.
        Ui.login("13800000002", "654321");
        Activity shop = openShop("鲜果", "鲜果时光");
        RecyclerView goods = shop.findViewById(R.id.rv_food);
        // Eleven pluses against a stock of 10 are made: the last one is refused with 库存不足 and
        // leaves 10 pieces, which at 12.0 each is 120.0.
        for (int i = 0; i < 11; i++) {
            plus(goods, "西瓜果切 一盒");   // 10 left
        }
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("10", Ui.text(shop, R.id.car_badge));
        assertEquals("￥120.0", Ui.text(shop, R.id.car_amount));
        Ui.idle(1100);
        // The amount is above the 20.0 minimum, so the settle click gets past that check and is
        // refused by the 非营业时间 dialog, starting nothing.
        shop.findViewById(R.id.car_limit).performClick();
        assertTrue(Ui.dialogTexts().toString(), Ui.dialogTexts().contains("非营业时间"));
        Ui.dialogButton("知道了");
        Ui.idle(10);
        assertEquals(null, Shadows.shadowOf((Application) Ui.context()).peekNextStartedActivity());
    }

    // ---- helpers ----

    /** Searches the market for the key and opens the shop from the 店铺 results. */
    static Activity openShop(String key, String name) {
        // The key is searched first, then tab 1 (店铺) is selected, and the shop row is opened by
        // its exact name, so the key only has to narrow the results.
        Activity search = Ui.open(Ui.main(8), R.id.view_search);
        Ui.type(search, R.id.cet_search, key);
        search.findViewById(R.id.iv_search).performClick();
        Ui.load();
        TabLayout tabs = search.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        Ui.load();
        ViewPager pager = search.findViewById(R.id.viewpager);
        RecyclerView shops = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        return Ui.open(Ui.rowWith(shops, name));
    }

    /**
     * Clicks the "+" in the row named name. The Ui.idle(10) after it comes before any caller reads
     * the cart bar.
     */
    private static void plus(RecyclerView goods, String name) {
        Ui.clickText(Ui.rowWith(goods, name), "+");
        Ui.idle(10);
    }
}
