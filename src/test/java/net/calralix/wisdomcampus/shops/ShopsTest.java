/*
 * Robolectric tests that drive the market home, reached through Ui.main(8), while logged in: they
 * browse the shop and personal-goods tabs, open shop and goods screens, fill and price a cart,
 * search, collect favourites and check the purchase rules. Every test starts from Ui.start() in
 * setUp and logs in before touching a screen. The two private helpers select a tab and hand back
 * the RecyclerView of that tab's page. Assertions match visible texts against fixed shop and goods
 * names, and pass the whole text list as the failure message so a mismatch shows what was on
 * screen.
 */
package net.calralix.wisdomcampus.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.market.activity.MarketGoodsActivity;
import net.calralix.wisdomcampus.market.activity.MarketSearchActivity;
import net.calralix.wisdomcampus.market.activity.MarketShopActivity;
import net.calralix.wisdomcampus.market.activity.ShoppingCartActivity;
import net.calralix.wisdomcampus.market.activity.ShoppingOrderActivity;
import net.calralix.wisdomcampus.skills.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The market home's shops and goods (MarketFragment, TAB_INDEX 8), search, shop and goods pages. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

    @Before
    public void setUp() {
        Ui.start();
    }

    // ---- jobs ----

    @Test
    public void shopsAndGoodsAreBrowsedAndAShopAndAGoodsPageOpened() {
        Ui.login("13800000001", "123456");
        Main2Activity main = Ui.main(8);
        RecyclerView shops = marketPage(main, 1);
        List<String> listed = Ui.texts(shops);
        assertTrue(listed.toString(), listed.contains("校园便利店") && listed.contains("鲜果时光")
                && !listed.contains("生活小铺"));   // 生活小铺 is in 安宁区, not where the device stands
        // Tab 2 holds personal second-hand items only, so shop goods such as the bottled water
        // must not appear there.
        List<String> personal = Ui.texts(marketPage(main, 2));
        assertTrue(personal.toString(), personal.contains("九成新台灯") && personal.contains("二手自行车")
                && !personal.contains("农夫山泉 550ml"));
        // Tab 1 is selected again so the rows opened next come from the page that is current now,
        // not from the reference taken before tab 2 was shown.
        shops = marketPage(main, 1);

        // Opening a shop row must land on MarketShopActivity, whose recycler_view is that shop's
        // shelf.
        Activity shop = Ui.open(Ui.rowWith(shops, "校园便利店"));
        assertTrue(shop instanceof MarketShopActivity);
        RecyclerView goods = shop.findViewById(R.id.recycler_view);
        List<String> shelf = Ui.texts(goods);
        assertTrue(shelf.toString(), shelf.contains("农夫山泉 550ml") && shelf.contains("清风抽纸 3包"));

        // The goods screen's list must end up holding both the product name and one buyer comment,
        // read after Ui.loadMore(info).
        Activity page = Ui.open(Ui.rowWith(goods, "农夫山泉 550ml"));
        assertTrue(page instanceof MarketGoodsActivity);
        RecyclerView info = page.findViewById(R.id.recycler_view);
        Ui.loadMore(info);
        List<String> shown = Ui.texts(info);
        assertTrue(shown.toString(), shown.contains("农夫山泉 550ml") && shown.contains("送得很快，冰的！"));
    }

    /**
     * Two waters and one cola go into the cart. Selecting the shop then counts lines, so 已选 shows
     * 2, while the order screen counts pieces, 2 + 1 = 3.
     */
    @Test
    public void goodsAreAddedToTheCartAndTheSelectedTotalTakesTheOrderScreen() {
        Ui.login("13800000001", "123456");
        Activity shop = Ui.open(Ui.rowWith(marketPage(Ui.main(8), 1), "校园便利店"));
        RecyclerView shelf = shop.findViewById(R.id.recycler_view);
        Activity water = Ui.open(Ui.rowWith(shelf, "农夫山泉 550ml"));
        // The first add is checked by its toast. The second click on the same screen raises that
        // line's amount to 2 rather than adding a new line.
        water.findViewById(R.id.tv_add_cart).performClick();
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        water.findViewById(R.id.tv_add_cart).performClick();
        Activity cola = Ui.open(Ui.rowWith(shelf, "可口可乐 330ml"));
        cola.findViewById(R.id.tv_add_cart).performClick();
        Ui.load();

        // The cart is opened from the cola screen, the last one shown, through its cart icon.
        Activity cart = Ui.open(cola, R.id.iv_shopping_cart);
        assertTrue(cart instanceof ShoppingCartActivity);
        RecyclerView lines = cart.findViewById(R.id.recycler_view);
        assertEquals("2", Ui.text(Ui.rowWith(lines, "农夫山泉 550ml"), R.id.tv_amount));
        assertEquals("1", Ui.text(Ui.rowWith(lines, "可口可乐 330ml"), R.id.tv_amount));
        // Clicking the shop row's selector selects both of its lines, which is what makes the
        // count and the total non-zero.
        Ui.rowWith(lines, "校园便利店").findViewById(R.id.iv_selector_shop).performClick();
        assertEquals("已选 (2)", Ui.text(cart, R.id.tv_select_goods));
        // 7.0 is the sum over both selected lines at amounts 2 and 1, and it reappears as the
        // order's 小计.
        assertEquals("7.0￥", Ui.text(cart, R.id.tv_total_price));

        Activity order = Ui.open(cart, R.id.tv_submit);
        assertTrue(order instanceof ShoppingOrderActivity);
        List<String> shown = Ui.texts(order);
        // The order screen prints quantities as "x 2" and "x 1" and adds 3.0 freight, so 7 + 3.0
        // gives the 合计 of 10.0.
        assertTrue(shown.toString(), shown.contains("x 2") && shown.contains("x 1")
                && shown.contains("共3件商品       小计：7￥") && shown.contains("运费：3.0￥   合计：10.0￥"));
    }

    /**
     * An empty query is refused by a toast. A goods query and a shop query are then each checked
     * on their own result tab, 0 and 1.
     */
    @Test
    public void goodsAndShopsAreSearchedAndAnEmptyQueryIsCaught() {
        Ui.login("13800000001", "123456");
        Activity search = Ui.open(Ui.main(8), R.id.view_search);
        assertTrue(search instanceof MarketSearchActivity);
        search.findViewById(R.id.iv_search).performClick();
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

        // The goods tab must hold the matching apple and leave out other fruit such as the banana.
        Ui.type(search, R.id.cet_search, "苹果");
        search.findViewById(R.id.iv_search).performClick();
        Ui.load();
        List<String> goods = Ui.texts(searchPage(search, 0));
        assertTrue(goods.toString(), goods.contains("红富士苹果 1斤") && !goods.contains("海南香蕉 1斤"));

        // The second query is typed into the same box, and its shop tab must show only the fruit
        // shop.
        Ui.type(search, R.id.cet_search, "鲜果");
        search.findViewById(R.id.iv_search).performClick();
        Ui.load();
        List<String> shops = Ui.texts(searchPage(search, 1));
        assertTrue(shops.toString(), shops.contains("鲜果时光") && !shops.contains("校园便利店"));
    }

    /**
     * The shop and a goods item are each collected through the view with id sc, each with its own
     * 收藏成功 toast, and both then appear in 我的收藏.
     */
    @Test
    public void aShopAndAGoodsAreCollectedIntoMyFavourites() {
        Ui.login("13800000001", "123456");
        Activity shop = Ui.open(Ui.rowWith(marketPage(Ui.main(8), 1), "校园便利店"));
        shop.findViewById(R.id.sc).performClick();
        Ui.load();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        Activity goods = Ui.open(Ui.rowWith((RecyclerView) shop.findViewById(R.id.recycler_view), "农夫山泉 550ml"));
        goods.findViewById(R.id.sc).performClick();
        Ui.load();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // Shops and goods share the one favourites RecyclerView, so both names are looked up in
        // the same text list.
        List<String> favourites = Ui.texts((RecyclerView) Ui.openMine("我的收藏").findViewById(R.id.recycler_view));
        assertTrue(favourites.toString(), favourites.contains("校园便利店") && favourites.contains("农夫山泉 550ml"));
    }

    // ---- rules ----

    @Test
    public void myOwnGoodsCannotBeBoughtAndACartLineStopsAtTwenty() {
        // 鲜果时光 belongs to the logged-in account, so both add-to-cart and buy-now on its goods are
        // refused with the same toast.
        Ui.login("13800000001", "123456");
        Activity myShop = Ui.open(Ui.rowWith(marketPage(Ui.main(8), 1), "鲜果时光"));
        Activity apples = Ui.open(Ui.rowWith((RecyclerView) myShop.findViewById(R.id.recycler_view), "红富士苹果 1斤"));
        apples.findViewById(R.id.tv_add_cart).performClick();
        assertEquals("无法购买自己的商品", ShadowToast.getTextOfLatestToast());
        apples.findViewById(R.id.tv_buy_now).performClick();
        assertEquals("无法购买自己的商品", ShadowToast.getTextOfLatestToast());
        Ui.idle(10);
        // peekNextStartedActivity leaves the queue untouched; null here shows that buy-now started
        // no order screen after its toast.
        assertEquals(null, Shadows.shadowOf((Application) Ui.context()).peekNextStartedActivity());

        Activity shop = Ui.open(Ui.rowWith(marketPage(Ui.main(8), 1), "校园便利店"));
        Activity water = Ui.open(Ui.rowWith((RecyclerView) shop.findViewById(R.id.recycler_view), "农夫山泉 550ml"));
        // 21 clicks are one past the limit, so the cart line must stop at 20 rather than 21.
        for (int i = 0; i < 21; i++) {
            water.findViewById(R.id.tv_add_cart).performClick();
        }
        Ui.load();
        Activity cart = Ui.open(water, R.id.iv_shopping_cart);
        RecyclerView lines = cart.findViewById(R.id.recycler_view);
        assertEquals("20", Ui.text(Ui.rowWith(lines, "农夫山泉 550ml"), R.id.tv_amount));
        // The refused apples must not have reached the cart either.
        assertFalse(Ui.texts(lines).contains("红富士苹果 1斤"));
    }

    // ---- helpers ----

    /** The search screen's result list (0 综合, 1 店铺). */
    private static RecyclerView searchPage(Activity search, int index) {
        // The tab is selected before the pager is read, so the fragment at index is the current
        // page. Callers run the search first so that page holds results.
        TabLayout tabs = search.findViewById(R.id.tabLayout);
        tabs.getTabAt(index).select();
        Ui.load();
        ViewPager pager = search.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.recycler_view);
    }

    /** Selects the market home's tab (0 推荐, 1 店铺, 2 个人) and returns its page's list. */
    private static RecyclerView marketPage(Main2Activity main, int index) {
        // Same tab-then-pager order as searchPage. Here the index also picks the market home's
        // fragment whose list is returned.
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(index).select();
        Ui.load();
        ViewPager pager = main.findViewById(R.id.viewpager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        return page.findViewById(R.id.recycler_view);
    }
}
