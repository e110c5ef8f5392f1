/*
 * Tests the second-hand market screens against the stub server. It covers listing and type filters
 * on both list screens, publishing with a picture, editing and taking down one's own goods, and
 * buying through the order and wallet payment screens. It also covers chatting with the seller,
 * collecting, and refusals for bad input, one's own goods, a missing wallet and stock sold in the
 * meantime. openList2 and openGoods are the usual entry points; goods keeps only items that
 * contain a price sign, which drops the footer. Several tests switch users mid-test with login and
 * keep using screens opened before the switch. Server state is checked either by reopening screens
 * or through TestHooks.field.
 */
package net.calralix.wisdomcampus.lostsecondhand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MarketCommentActivity;
import net.calralix.wisdomcampus.activity.MarketEditActivity;
import net.calralix.wisdomcampus.activity.MarketList2Activity;
import net.calralix.wisdomcampus.activity.MarketListActivity;
import net.calralix.wisdomcampus.activity.MarketOrderActivity;
import net.calralix.wisdomcampus.activity.MarketPublishActivity;
import net.calralix.wisdomcampus.activity.MyMarketActivity;
import net.calralix.wisdomcampus.activity.MyMarketDetailActivity;
import net.calralix.wisdomcampus.chatting.ChatActivity;
import net.calralix.wisdomcampus.home.Ui;
import net.calralix.wisdomcampus.pay.PayComponentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestHooks;

/**
 * The second-hand market. MarketList2Activity opens from the 服务 tab's 校园市场;
 * MarketListActivity has no opener in the joined app, so the test launches it directly. Every
 * later screen is reached from them or from the Me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondHandTest {

    /**
     * Unlike the lost-and-found tests, no tab preference is written here. Only the server and its
     * services are started.
     */
    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
    }

    static MarketList2Activity openList2() {
        // The cast fails the test at once if the 校园市场 entry opens any screen other than
        // MarketList2Activity.
        return (MarketList2Activity) Ui.openService(AppDriver.main(1), "生活服务", "校园市场");
    }

    /** The goods shown (the list's load-more footer left out). */
    static List<String> goods(MarketList2Activity list) {
        List<String> goods = Screens.items((RecyclerView) list.findViewById(R.id.recycler_view));
        // Screens.items already drops items without text. Removing those without ￥ also drops the
        // load-more footer, leaving only goods.
        goods.removeIf(item -> !item.contains("￥"));
        return goods;
    }

    /** MarketList2Activity → tap the goods → MarketCommentActivity (the goods' page). */
    static MarketCommentActivity openGoods(String content) {
        MarketList2Activity list = openList2();
        // clickItem idles the main looper first so the RecyclerView lays out its children. It
        // searches only the children currently attached, so the goods must be on screen.
        Screens.clickItem((RecyclerView) list.findViewById(R.id.recycler_view), content);
        return (MarketCommentActivity) Screens.followParceled(5000);
    }

    @Test
    public void bothListsShowTheGoodsOnSaleAndFilterThemByType() {
        assertTrue(AppDriver.login("13800000001", "123456"));

        MarketList2Activity list2 = openList2();
        String all = goods(list2).toString();
        assertEquals(all, 3, goods(list2).size());
        // The whole list is used as the assertion message, so a failure shows every row. The
        // bicycle must be absent from the goods on sale.
        assertTrue(all, all.contains("高等数学教") && all.contains("蓝牙耳机") && all.contains("护眼台灯") && !all.contains("山地自行车"));
        list2.findViewById(R.id.view_type).performClick();
        Screens.clickInPopup("数码电子");
        // The MarketList2Activity popup needs two clicks: first the type, then 确定. Screens.load is
        // called afterwards, before the list is read.
        Screens.clickInPopup("确定");
        Screens.load();
        // The exact string pins the field order. For the earphones it is title, content, wanted
        // price ￥80.0, original price ￥199.0 and 已售 0 件, each followed by '|'.
        assertEquals("[蓝牙耳机|用了半年的蓝牙耳机，音质很好，配件齐全。|￥80.0|￥199.0|已售 0 件|]", goods(list2).toString());

        // Its rows sit in a ListView, so Screens.rows reads them rather than goods.
        MarketListActivity list = AppDriver.launch(MarketListActivity.class, new Intent());
        Screens.load();
        assertEquals(3, Screens.rows((ListView) list.findViewById(R.id.list_view)).size());
        // Here iv_right2 opens the type popup, and a single click on the type applies the filter,
        // with no 确定 step.
        list.findViewById(R.id.iv_right2).performClick();
        Screens.clickInPopup("图书教材");
        Screens.load();
        List<String> rows = Screens.rows((ListView) list.findViewById(R.id.list_view));
        assertEquals(rows.toString(), 1, rows.size());
        // Only the textbook is left, so its title and price ￥15.0 are both checked on that one
        // row.
        assertTrue(rows.get(0), rows.get(0).contains("高等数学教材|") && rows.get(0).contains("￥15.0"));
    }

    @Test
    public void publishesGoodsWithAPictureAndAPrice() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        MarketList2Activity list = openList2();

        list.findViewById(R.id.iv_right).performClick();
        MarketPublishActivity publish = (MarketPublishActivity) Screens.followParceled(5000);
        ((EditText) publish.findViewById(R.id.title_value)).setText("电吉他");
        ((EditText) publish.findViewById(R.id.content)).setText("入门电吉他送音箱");
        ((EditText) publish.findViewById(R.id.price_want_value)).setText("350");
        ((EditText) publish.findViewById(R.id.price_original_value)).setText("899");
        ((EditText) publish.findViewById(R.id.quantity_name_value)).setText("1");
        ((EditText) publish.findViewById(R.id.connection)).setText("13800000001");
        publish.findViewById(R.id.view_type).performClick();
        Screens.pick("运动户外");
        publish.findViewById(R.id.view_percent).performClick();
        // Type and condition come from pickers. The 9成新 chosen here reappears on the goods' page
        // later.
        Screens.pick("9成新");
        ((SwitchButton) publish.findViewById(R.id.switch_bargain)).setChecked(true);
        Screens.addPhoto(publish, (ViewGroup) publish.findViewById(R.id.snpl_moment_add_photos), "lost_card.png");
        publish.findViewById(R.id.tv_right).performClick();
        // The screen finishes only once the publish completes. The toast then confirms 发布成功.
        assertTrue(AppDriver.waitFor(publish::isFinishing, 10000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        List<String> fresh = goods(openList2());
        // There are now four goods: the three from the stub data plus the new one.
        assertEquals(fresh.toString(), 4, fresh.size());
        MarketCommentActivity page = openGoods("入门电吉他送音箱");
        List<String> texts = AppDriver.visibleTexts(page);
        // Prices come back with one decimal: 350 shows as ￥350.0 and 899 as ￥899.0. 可讲价 follows
        // from the bargain switch turned on, and 剩余 1 件 from the quantity of 1.
        assertTrue(texts.toString(), texts.contains("￥350.0") && texts.contains("￥899.0") && texts.contains("可讲价")
                && texts.contains("9成新") && texts.contains("剩余 1 件") && texts.contains("小明"));
    }

    @Test
    public void editsAndTakesDownMyGoodsFromMyPage() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        MyMarketActivity mine = (MyMarketActivity) Screens.openMine("我的二手");
        Screens.clickText(mine, "我发布的");
        Screens.load();
        // 我发布的 switches MyMarketActivity to its second page. myList(mine, 1) finds that page by
        // its param1 argument, 2. The user has two published goods.
        ListView published = myList(mine, 1);
        assertEquals(2, Screens.rows(published).size());

        Screens.clickRow(published, "护眼台灯");
        MyMarketDetailActivity detail = (MyMarketDetailActivity) Screens.followParceled(5000);
        // tv_right on the detail screen opens the edit screen for the same goods.
        detail.findViewById(R.id.tv_right).performClick();
        MarketEditActivity edit = (MarketEditActivity) Screens.followParceled(5000);
        AppDriver.settle();
        // The edit screen opens prefilled, showing the goods' type 生活用品.
        assertEquals("生活用品", ((TextView) edit.findViewById(R.id.type_name_value)).getText().toString());
        ((EditText) edit.findViewById(R.id.price_want_value)).setText("18");
        ((SwitchButton) edit.findViewById(R.id.switch_sell)).setChecked(false);
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(edit::isFinishing, 10000));

        MyMarketActivity again = (MyMarketActivity) Screens.openMine("我的二手");
        Screens.clickText(again, "我发布的");
        Screens.load();
        String lamp = Screens.rows(myList(again, 1)).toString();
        // The row must show the new price 18 as ￥18.0, followed by 下架 from the sell switch turned
        // off.
        assertTrue(lamp, lamp.contains("护眼台灯|￥18.0|下架|"));
        // Taken-down goods no longer appear in the public list.
        assertFalse(goods(openList2()).toString().contains("护眼台灯"));
    }

    @Test
    public void buyingGoodsBuildsAnOrderThatIsPaidFromTheWallet() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        MarketCommentActivity page = openGoods("用了半年的蓝牙耳机，音质很好，配件齐全。");

        page.findViewById(R.id.tv_buy).performClick();
        MarketOrderActivity order = (MarketOrderActivity) Screens.followParceled(5000);
        AppDriver.settle();
        // The order screen fills in the buyer's stored default address.
        assertTrue(AppDriver.visibleTexts(order).contains("甘肃省兰州市城关区兰州智慧大学5号宿舍楼301"));
        order.findViewById(R.id.plus).performClick();
        // plus raises the quantity from 1 to 2; at ￥80.0 each, the amount shows 160.0.
        assertEquals("160.0", ((TextView) order.findViewById(R.id.amount)).getText().toString());
        order.findViewById(R.id.view_time).performClick();
        // view_time opens a time dialog, and 确定 accepts it. Without a time, pay_now is refused, as
        // a later test shows.
        Screens.clickInDialog("确定");
        order.findViewById(R.id.pay_now).performClick();
        AppDriver.settle();

        PayComponentActivity pay = (PayComponentActivity) Screens.followParceled(5000);
        // The payment screen receives the total as a string extra, matching the order's 160.0.
        assertEquals("160.0", pay.getIntent().getStringExtra("PayComponentActivity.PAY_AMOUNT"));
        Screens.load();
        // btn_pay brings up the password keyboard. The six digits are then clicked one by one on
        // that keyboard.
        pay.findViewById(R.id.btn_pay).performClick();
        Screens.load();
        for (String digit : new String[]{"1", "2", "3", "4", "5", "6"}) {
            Screens.clickText(pay.findViewById(R.id.keyboard), digit);
        }
        Screens.load();
        // waitFor keeps checking the dialog for up to 10000 ms. The dialog text is the failure
        // message.
        assertTrue(Screens.dialogText(), AppDriver.waitFor(() -> Screens.dialogText().contains("支付成功"), 10000));
        // TestHooks.field reads the stored Wallet with id 1. Its amount must be 40 after paying
        // 160.0.
        assertEquals("40", TestHooks.field("Wallet", 1, "amount"));

        // Both pieces are sold: the goods' page has none left.
        openGoods("用了半年的蓝牙耳机，音质很好，配件齐全。").findViewById(R.id.tv_buy).performClick();
        // Both pieces have been bought, so the buy button answers with the out-of-stock toast.
        assertEquals("你来晚了，没有库存啦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGoodsPageOpensAChatWithTheSeller() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        MarketCommentActivity page = openGoods("同济第七版上下册，有少量笔记。");

        page.findViewById(R.id.layout_talk).performClick();
        Activity chat = Screens.followParceled(5000);
        assertTrue(chat instanceof ChatActivity);
        // targetId and targetName must identify the seller of this textbook in the stub data.
        assertEquals("10002", chat.getIntent().getStringExtra("targetId"));
        assertEquals("李老师", chat.getIntent().getStringExtra("targetName"));
    }

    @Test
    public void publishingChecksTheNameThePictureAndTheWallet() {
        // This user owns the earphones and, according to the later comment, has no wallet yet.
        assertTrue(AppDriver.login("13800000002", "654321"));
        MarketList2Activity list = openList2();
        list.findViewById(R.id.iv_right).performClick();
        MarketPublishActivity publish = (MarketPublishActivity) Screens.followParceled(5000);
        ((EditText) publish.findViewById(R.id.title_value)).setText("旧_书包");
        ((EditText) publish.findViewById(R.id.content)).setText("双肩包");
        publish.findViewById(R.id.tv_right).performClick();
        // An underscore in the title fails the name check even though the prices are still empty,
        // so the name is checked first.
        assertTrue(AppDriver.visibleTexts(publish).contains("商品名称不能包含特殊字符"));
        ((EditText) publish.findViewById(R.id.title_value)).setText("旧书包");
        ((EditText) publish.findViewById(R.id.price_want_value)).setText("20");
        ((EditText) publish.findViewById(R.id.price_original_value)).setText("120");
        ((EditText) publish.findViewById(R.id.quantity_name_value)).setText("1");
        publish.findViewById(R.id.view_type).performClick();
        Screens.pick("生活用品");
        publish.findViewById(R.id.view_percent).performClick();
        Screens.pick("8成新");
        publish.findViewById(R.id.tv_right).performClick();
        // With every field filled but no photo, the picture check is what stops the send.
        assertTrue(AppDriver.visibleTexts(publish).contains("添加图片能更好地展示商品"));

        // 李老师 has no wallet yet: the goods are not sent.
        Screens.addPhoto(publish, (ViewGroup) publish.findViewById(R.id.snpl_moment_add_photos), "lost_card.png");
        publish.findViewById(R.id.tv_right).performClick();
        AppDriver.settle();
        // The wallet check comes after the photo check and shows a dialog instead of an on-screen
        // message.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("要发布商品，需要先初始化钱包"));
        assertFalse(publish.isFinishing());
        // The public list still holds three goods, so nothing was stored.
        assertEquals(3, goods(openList2()).size());
    }

    @Test
    public void aBuyerCannotBuyOrMessageHisOwnGoodsNorMoreThanTheStock() {
        assertTrue(AppDriver.login("13800000002", "654321"));
        MarketCommentActivity own = openGoods("用了半年的蓝牙耳机，音质很好，配件齐全。");
        own.findViewById(R.id.tv_buy).performClick();
        // This user sells the earphones, so both buying and messaging stop with a toast.
        assertEquals("不能自己购买！", ShadowToast.getTextOfLatestToast());
        own.findViewById(R.id.layout_talk).performClick();
        assertEquals("不能给自己发送私信！", ShadowToast.getTextOfLatestToast());

        assertTrue(AppDriver.login("13800000001", "123456"));
        MarketCommentActivity page = openGoods("用了半年的蓝牙耳机，音质很好，配件齐全。");
        page.findViewById(R.id.tv_buy).performClick();
        MarketOrderActivity order = (MarketOrderActivity) Screens.followParceled(5000);
        AppDriver.settle();
        ((EditText) order.findViewById(R.id.et_quantity)).setText("3");
        // Typing 3 over a stock of 2 shows the range message, and the next line checks that the
        // field is reset to 1.
        assertTrue(AppDriver.visibleTexts(order).contains("购买数量为1-2"));
        assertEquals("1", ((EditText) order.findViewById(R.id.et_quantity)).getText().toString());
        order.findViewById(R.id.pay_now).performClick();
        // No delivery time has been chosen, so paying is refused with a prompt.
        assertTrue(AppDriver.visibleTexts(order).contains("请填写收货时间"));
    }

    @Test
    public void aClearedQuantityIsSetBackByItsButtons() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        openGoods("用了半年的蓝牙耳机，音质很好，配件齐全。").findViewById(R.id.tv_buy).performClick();
        MarketOrderActivity order = (MarketOrderActivity) Screens.followParceled(5000);
        AppDriver.settle();
        EditText quantity = (EditText) order.findViewById(R.id.et_quantity);
        quantity.setText("");
        order.findViewById(R.id.plus).performClick();
        // Pressing plus on a cleared field sets it back to 1, and the next line checks that the
        // screen stays open.
        assertEquals("1", quantity.getText().toString());
        assertFalse(order.isFinishing());
    }

    @Test
    public void collectedGoodsAreListedUnderMyCollectionUntilTakenBack() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        MarketCommentActivity page = openGoods("用了半年的蓝牙耳机，音质很好，配件齐全。");
        page.findViewById(R.id.layout_sc).performClick();
        AppDriver.settle();
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        // layout_sc toggles the collection. After the first collect, the count label reads 1 人收藏.
        assertEquals("1 人收藏", ((TextView) page.findViewById(R.id.like_no)).getText().toString());

        MyMarketActivity mine = (MyMarketActivity) Screens.openMine("我的二手");
        // Page 0, 我收藏的, is found by its param1 argument, 1.
        ListView collected = myList(mine, 0);
        assertEquals(1, Screens.rows(collected).size());
        assertTrue(Screens.rows(collected).get(0).contains("蓝牙耳机"));

        Screens.clickRow(collected, "蓝牙耳机");
        MarketCommentActivity again = (MarketCommentActivity) Screens.followParceled(5000);
        again.findViewById(R.id.layout_sc).performClick();
        AppDriver.settle();
        assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
        // Clicking layout_sc on the reopened page takes the collection back. The same collected
        // ListView, still held from before, must empty.
        assertEquals(0, Screens.rows(collected).size());
        // On the server, the goods with id 1 are back to likeNum 0.
        assertEquals("0", TestHooks.field("MarketGoods", 1, "likeNum"));
    }

    /** Goods sold out while the page was open: the server refuses the order, which the screen reports. */
    @Test
    public void anOrderForGoodsSoldMeanwhileCannotBeMade() {
        assertTrue(AppDriver.login("13800000001", "123456"));
        MarketCommentActivity stale = openGoods("同济第七版上下册，有少量笔记。");
        // The page is opened as the first user while one copy remains, and kept for use after the
        // user switches.
        assertTrue(AppDriver.visibleTexts(stale).contains("剩余 1 件"));

        // Meanwhile 小红 orders the only copy.
        assertTrue(AppDriver.login("13900000003", "123456"));
        openGoods("同济第七版上下册，有少量笔记。").findViewById(R.id.tv_buy).performClick();
        MarketOrderActivity other = (MarketOrderActivity) Screens.followParceled(5000);
        AppDriver.settle();
        other.findViewById(R.id.view_time).performClick();
        Screens.clickInDialog("确定");
        other.findViewById(R.id.pay_now).performClick();
        AppDriver.settle();
        // Goods 2 drop to a total of 0 right after pay_now, with no payment step in between.
        assertEquals("0", TestHooks.field("MarketGoods", 2, "total"));

        assertTrue(AppDriver.login("13800000001", "123456"));
        stale.findViewById(R.id.tv_buy).performClick();
        MarketOrderActivity order = (MarketOrderActivity) Screens.followParceled(5000);
        AppDriver.settle();
        order.findViewById(R.id.view_time).performClick();
        Screens.clickInDialog("确定");
        order.findViewById(R.id.pay_now).performClick();
        AppDriver.settle();
        // The stale page still lets the order screen open. The server refuses to create the order,
        // and the screen reports it.
        assertTrue(AppDriver.visibleTexts(order).contains("无法生成订单，请返回重试"));
    }

    /** The list of MyMarketActivity's page (0: 我收藏的, 1: 我发布的). */
    private static ListView myList(MyMarketActivity mine, int page) {
        for (android.support.v4.app.Fragment fragment : mine.getSupportFragmentManager().getFragments()) {
            // Fragments are told apart by param1, which is one more than the page index: page 0
            // has 1 and page 1 has 2.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("param1") == page + 1) {
                return (ListView) fragment.getView().findViewById(R.id.list_view);
            }
        }
        // Fails the test when no fragment carries the matching argument.
        throw new AssertionError("no page " + page);
    }
}
