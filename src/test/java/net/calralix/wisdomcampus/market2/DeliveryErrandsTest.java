package net.calralix.wisdomcampus.market2;

import static net.calralix.wisdomcampus.market2.Ui.follow;
import static net.calralix.wisdomcampus.market2.Ui.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiSearch;


import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.market2.activity.DeliveryActivity;
import net.calralix.wisdomcampus.market2.activity.DeliveryOrderActivity;
import net.calralix.wisdomcampus.market2.activity.ErrandsActivity;
import net.calralix.wisdomcampus.market2.activity.ErrandsOrderActivity;
import net.calralix.wisdomcampus.market2.activity.LocationActivity;
import net.calralix.wisdomcampus.order.activity.PurchaseDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Delivery (速递) and errands (跑腿) orders, priced by the server from their weight and way. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DeliveryErrandsTest {

    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
        Ui.deviceOnCampus();
        PoiInfo mall = new PoiInfo();
        mall.name = "兰州中心购物广场";
        mall.address = "兰州市七里河区西津西路";
        mall.location = new LatLng(36.0660, 103.8300);
        PoiInfo far = new PoiInfo();
        far.name = "白银市购物广场";
        far.address = "白银市白银区";
        far.location = new LatLng(36.5450, 104.1380);
        PoiSearch.setTestPois(java.util.Arrays.asList(mall, far));
        assertTrue(AppDriver.login("13800000001", "123456"));
    }

    @After
    public void tearDown() {
        PoiSearch.setTestPois(null);
    }

    /** The life home's function, opened as the user taps it. */
    private static Activity openFunction(String name) {
        Activity main = Ui.main(4);
        Ui.clickItem(main, name);
        return follow();
    }

    @Test
    public void aDeliveryIsPricedByItsWeightOrderedAndPaid() {
        Activity order = deliveryOrder();
        assertTrue(order instanceof DeliveryOrderActivity);
        // 3.00 for 1-5 kg; the pick-up point lies within the first kilometre of the building
        assertEquals("￥ 3.00", Ui.text(order, R.id.tv_settlement_hint));

        Ui.click(order, R.id.btn_pay);
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("下单成功"));
        Ui.clickInDialog("去支付");
        AppDriver.settle();
        Activity pay = follow();
        Ui.payFromWallet(pay, "123456");
        assertTrue(texts(pay), texts(pay).contains("支付成功"));

        Activity wallet = Ui.openMine("我的钱包");
        assertEquals("￥197.00", Ui.text(wallet, R.id.balance));
        listedAndOpened("3.00");
    }

    /** A parcel of 1-5 kg to fetch from 菜鸟驿站（北门）, filled in on 速递 and taken to its order screen. */
    private static Activity deliveryOrder() {
        Activity delivery = openFunction("速递");
        assertTrue(delivery instanceof DeliveryActivity);
        assertTrue(texts(delivery), texts(delivery).contains("收货人：张小明"));
        Ui.type(delivery, R.id.et_note, "一个快递盒，尾号0427");
        Ui.click(delivery, R.id.rl_addr2);
        Ui.pick("菜鸟驿站（北门）");
        Ui.click(delivery, R.id.rl_company);
        Ui.confirmPicker();
        Ui.click(delivery, R.id.rl_weight);
        Ui.pick("1-5KG");
        Ui.click(delivery, R.id.tv_next_step);
        return follow();
    }

    @Test
    public void aDeliveryLeftUnpaidIsPaidLaterWithoutASecondOrder() {
        Activity order = deliveryOrder();
        Ui.click(order, R.id.btn_pay);
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("下单成功"));
        Ui.clickInDialog("去支付");
        AppDriver.settle();
        // the buyer leaves the pay screen without paying, then taps pay again
        follow().finish();
        Ui.click(order, R.id.btn_pay);
        assertFalse(Ui.dialogText(), Ui.dialogText().contains("下单成功"));
        AppDriver.settle();
        Activity pay = follow();
        Ui.payFromWallet(pay, "123456");
        assertTrue(texts(pay), texts(pay).contains("支付成功"));
        listedAndOpened("3.00");
    }

    @Test
    public void anErrandToAPlaceFoundOnTheMapIsPricedByDistanceAndOrdered() {
        Activity errands = openFunction("跑腿");
        assertTrue(errands instanceof ErrandsActivity);
        Ui.type(errands, R.id.et_name, "一杯奶茶");
        Ui.type(errands, R.id.et_shop_hint, "一点点奶茶");
        Ui.click(errands, R.id.rl_time);
        Ui.confirmPicker();
        Ui.click(errands, R.id.rl_addr);
        Activity map = follow();
        assertTrue(map instanceof LocationActivity);
        ((EditText) map.findViewById(R.id.et_search)).setText("购物广场");
        Ui.idle(10);
        RecyclerView found = map.findViewById(R.id.recycler_view);
        Ui.item(found, "兰州中心购物广场").performClick();
        Ui.click(map, R.id.tv_submit);
        assertEquals("兰州中心购物广场", Ui.text(errands, R.id.tv_addr_hint));
        Ui.click(errands, R.id.rl_weight);
        Ui.pick("0-1KG");
        Ui.click(errands, R.id.tv_next_step);
        Activity order = follow();
        assertTrue(order instanceof ErrandsOrderActivity);
        // 2.00 for up to 1 kg and 1.00 for each started km past the first: the mall is 2.4 km away
        assertEquals("￥ 4.00", Ui.text(order, R.id.tv_settlement_hint));

        Ui.click(order, R.id.btn_pay);
        assertTrue(Ui.dialogText(), Ui.dialogText().contains("下单成功"));
        listedAndOpened("4.00");
    }

    /** 我购买的 lists the newest order with the goods of deliveries and errands, and it opens. */
    private static void listedAndOpened(String paid) {
        ListView orders = Ui.openMine("我购买的").findViewById(R.id.list_view);
        String order = Ui.rows(orders).get(0);
        assertTrue(order, order.contains("校园跑腿 速递代取、跑腿代购") && order.contains("实付款：￥" + paid));
        Ui.clickRow(orders, "校园跑腿 速递代取、跑腿代购");
        Activity detail = follow();
        assertTrue(detail instanceof PurchaseDetailActivity);
        Ui.layout(detail.findViewById(R.id.rv_list));
        assertTrue(texts(detail), texts(detail).contains("|校园跑腿|私信|") && texts(detail).contains("|校园跑腿 速递代取、跑腿代购|"));
    }

    @Test
    public void anErrandTooFarAwayGetsNoPriceAndCannotBeOrdered() {
        Activity errands = openFunction("跑腿");
        Ui.type(errands, R.id.et_name, "一份特产");
        Ui.type(errands, R.id.et_shop_hint, "特产店");
        Ui.click(errands, R.id.rl_time);
        Ui.confirmPicker();
        Ui.click(errands, R.id.rl_addr);
        Activity map = follow();
        ((EditText) map.findViewById(R.id.et_search)).setText("白银市");
        Ui.idle(10);
        Ui.item((RecyclerView) map.findViewById(R.id.recycler_view), "白银市购物广场").performClick();
        Ui.click(map, R.id.tv_submit);
        Ui.click(errands, R.id.rl_weight);
        Ui.pick("0-1KG");
        Ui.click(errands, R.id.tv_next_step);
        Activity order = follow();
        assertEquals("距离太远，暂不支持配送", ShadowToast.getTextOfLatestToast());
        Ui.click(order, R.id.btn_pay);
        assertEquals("距离太远，暂不支持配送", ShadowToast.getTextOfLatestToast());
        assertFalse(Ui.dialogText().contains("下单成功"));
    }
}
