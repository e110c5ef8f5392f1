package net.calralix.wisdomcampus.market2;

import static net.calralix.wisdomcampus.market2.Ui.follow;
import static net.calralix.wisdomcampus.market2.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.daomanager.BuyerCartSkuManager;
import net.calralix.wisdomcampus.market2.activity.FeaturedShopActivity;
import net.calralix.wisdomcampus.market2.activity.MarketGoodListActivity;
import net.calralix.wisdomcampus.market2.activity.MarketLocationActivity;
import net.calralix.wisdomcampus.market2.activity.MarketShopListActivity;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.service.InitComponentService;
import net.calralix.wisdomcampus.utils.LoginCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The life bar's home tab (Market2/3/4/5Fragment) and the area or school it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class MarketHomeTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        Ui.deviceOnCampus();
        assertTrue(AppDriver.login("13800000001", "123456"));
        // the app starting with the user logged in loads the school's functions
        InitComponentService.startActionAppFunction(Ui.context());
        AppDriver.runStartedServices();
        AppDriver.settle();
    }

    @Test
    public void eachHomeVariantShowsBannersFunctionsNoticesAndShops() {
        for (int tab = 4; tab <= 7; tab++) {
            Main2Activity main = Ui.main(tab);
            String shown = texts(main);
            assertTrue(tab + ": " + shown, shown.contains("校内超市|校园周边|个人作品集|线下超市|跑腿|速递"));
            assertTrue(tab + ": " + shown, shown.contains("校园市场本周新品上架"));
            assertTrue(tab + ": " + shown, shown.contains(tab == 5 ? "生活小铺" : "校园便利店"));
            View banner = main.findViewById(tab == 4 ? R.id.banner : R.id.bl_banner);
            assertEquals(tab + ": banner", View.VISIBLE, banner.getVisibility());
            assertEquals(tab + ": banner", 1, Ui.pages(banner));
        }
        // a function opens its list
        Main2Activity main = Ui.main(4);
        Ui.clickItem(main, "校内超市");
        Activity shops = follow();
        assertTrue(shops instanceof MarketShopListActivity);
        assertTrue(texts(shops), texts(shops).contains("校园便利店"));
        Ui.clickItem(main, "个人作品集");
        Activity goods = follow();
        assertTrue(goods instanceof MarketGoodListActivity);
        assertTrue(texts(goods), texts(goods).contains("九成新台灯") && texts(goods).contains("二手自行车"));
        Ui.clickText(main, "全部");
        Activity featured = follow();
        assertTrue(featured instanceof FeaturedShopActivity);
        assertTrue(texts(featured), texts(featured).contains("校园便利店") && texts(featured).contains("小红水果店"));
    }

    @Test
    public void aPersonalGoodsPutInTheCartFromItsListIsTakenOutAgain() {
        Main2Activity main = Ui.main(4);
        Ui.clickItem(main, "个人作品集");
        Activity goods = follow();
        Ui.item((RecyclerView) goods.findViewById(R.id.recycler_view), "九成新台灯").performClick();
        Activity detail = follow();
        Ui.findTextWith(detail.findViewById(R.id.detail_add), "+").performClick();
        Ui.idle(10);
        assertTrue(storedCart().contains("九成新台灯"));
        Ui.findTextWith(detail.findViewById(R.id.detail_add), "−").performClick();
        Ui.idle(10);
        assertFalse(storedCart().toString(), storedCart().contains("九成新台灯"));
    }

    private static List<String> storedCart() {
        List<String> names = new ArrayList<>();
        for (BuyerCartSku sku : BuyerCartSkuManager.getInstance().list(LoginCheck.getLoginedUser().getServiceId())) {
            names.add(sku.getSkuName());
        }
        return names;
    }

    @Test
    public void theHomeFollowsThePickedAreaAndSchool() {
        // Market2: the located area, then one picked on the area wheels
        Main2Activity main = Ui.main(4);
        assertTrue(texts(main), texts(main).contains("兰州城关"));
        assertFalse(texts(main), texts(main).contains("生活小铺"));
        main.findViewById(R.id.view_selector).performClick();
        Ui.waitForDialog();
        Ui.turnWheel(2, "安宁区");
        Ui.confirmPicker();
        Ui.idle(500);
        assertTrue(texts(main), texts(main).contains("兰州安宁"));
        assertTrue(texts(main), texts(main).contains("周边精选") && texts(main).contains("生活小铺"));

        // Market3: the school picked on MarketLocationActivity
        main = Ui.main(5);
        assertTrue(texts(main), texts(main).contains("兰州智慧大学"));
        main.findViewById(R.id.rl_location).performClick();
        Activity schools = follow();
        assertTrue(schools instanceof MarketLocationActivity);
        Ui.clickText(schools, "西北生活学院");
        assertTrue(schools.isFinishing());
        Ui.idle(500);
        String shown = texts(main);
        assertTrue(shown, shown.contains("西北生活学院|校内超市|线下超市|跑腿|速递"));
        Ui.clickItem(main, "跑腿");
        assertEquals("服务已暂停", ShadowToast.getTextOfLatestToast());
        Ui.clickItem(main, "线下超市");
        assertEquals("当前学校未开通此服务", ShadowToast.getTextOfLatestToast());
    }
}
