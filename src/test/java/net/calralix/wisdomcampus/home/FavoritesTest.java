/*
 * Checks the favourites flow for a logged-in user. A shop row fetched over HTTP opens its
 * SupermarketActivity, where tapping the collect icon adds it. The Me tab then opens the
 * favourites list, which must show the shop's card and open its page. A long press on the card and
 * a confirmation cancel it. The cancellation is checked twice: in the list still on screen, and in
 * a list loaded afresh through openFavorites.
 */
package net.calralix.wisdomcampus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.FavoritesActivity;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.supermarket.activity.SupermarketActivity;

import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites: collect a shop's page, list it (Me → 我的收藏), open it, cancel it. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Each test starts the server and logs in, and asserts the login so a failed login stops the
     * test before any screen is read.
     */
    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    /** The shop as the market lists hand it to its page (the stand-in's row). */
    private static ShopModel shop(int id) throws Exception {
        // The id is spliced into a JSON filter carried in the path. The braces and quotes stay
        // literal characters in the URL string.
        String url = "http://203.0.113.72/zhxyomsserver/core/Shop/list/SelfDefinedSearch/{\"and_=_id\":" + id + "}";
        // Runs synchronously on the test thread through the app's shared OkHttp client, so the
        // page gets a row in the same JSON shape the server returns.
        String json = OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute().body().string();
        // The anonymous TypeToken subclass keeps the generic List<ShopModel> type for Gson, which
        // would otherwise lose it to erasure.
        List<ShopModel> shops = new Gson().fromJson(json, new TypeToken<List<ShopModel>>() {
        }.getType());
        // An empty result throws IndexOutOfBoundsException here, which fails the test before any
        // screen opens.
        return shops.get(0);
    }

    private static RecyclerView openFavorites() {
        Main2Activity main = Ui.main(1);
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        // Selects the last bottom-bar entry, the Me page whose grid holds the 我的收藏 entry.
        bar.setSelectedItemId(bar.getMenu().size() - 1);
        Ui.clickItem((AdapterView<?>) main.findViewById(R.id.gv_mine), "我的收藏");
        Activity favorites = AppDriver.followStarted(5000);
        assertTrue(favorites instanceof FavoritesActivity);
        // The idle and the settle let the favourites list's first load arrive before the
        // RecyclerView is returned.
        Ui.idle(150);
        Ui.settle();
        return favorites.findViewById(R.id.recycler_view);
    }

    /** The card of the favourite named name. */
    private static View card(RecyclerView list, String name) {
        TextView text = Ui.findText(list, name);
        // The failure message is every text in the list, so a missing card shows what was there
        // instead.
        assertNotNull(Ui.texts(list).toString(), text);
        View view = text;
        // Climbs from the title text to its enclosing cv_item card, because the click listeners
        // sit on the card and not on the text.
        while (view.getId() != R.id.cv_item) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void collectAShopListItOpenItAndCancelIt() throws Exception {
        Intent intent = new Intent(Ui.context(), SupermarketActivity.class);
        intent.putExtra(SupermarketActivity.SHOP_MODEL, shop(3001));
        Activity page = AppDriver.launch(SupermarketActivity.class, intent);
        // The settle lets the server's answer arrive, so the toast checked next is the one the
        // collect request produced.
        page.findViewById(R.id.iv_collection).performClick();
        Ui.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        RecyclerView list = openFavorites();
        // The shop's description line appearing in the list shows that the collected shop is
        // present.
        assertTrue(Ui.texts(list).contains("饮料零食日用品，一站购齐"));
        card(list, "校园便利店").performClick();
        Ui.settle();
        Activity opened = AppDriver.followStarted(5000);
        assertTrue(opened instanceof SupermarketActivity);

        // The same card object still sits in the list, so a long press on it opens the
        // confirmation dialog whose 确定 button cancels the favourite.
        card(list, "校园便利店").performLongClick();
        Ui.clickText(Ui.dialog(), "确定");
        Ui.settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Ui.texts(list).contains("校园便利店"));
        // openFavorites builds a new main screen and list, so this checks the server's state, not
        // just the adapter on screen.
        assertFalse(Ui.texts(openFavorites()).contains("校园便利店"));
    }
}
