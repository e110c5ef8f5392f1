/*
 * Runs a shop owner's flows through the skills package's Ui helpers: applying for a shop and
 * resubmitting a rejected application, setting a shop's hours, business switch, delivery mode and
 * basic details, keeping its goods types, publishing goods, and reading the sales table. Several
 * tests then log in as a buyer to see the effect on the market. setUp starts the app and gives
 * GeoCoder a fixed reverse-geocode result that tearDown clears; the map picked by
 * pickSchoolAndPlace fills the form's area from it. Stored results are checked by reopening
 * screens from the 我的店铺 list, and small static helpers wrap the wheel pickers and the paths from
 * that list to a shop's screens.
 */
package net.calralix.wisdomcampus.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.util.List;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.suke.widget.SwitchButton;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.market.activity.MyGoodsAnalysisActivity;
import net.calralix.wisdomcampus.market.activity.PublishActivity;
import net.calralix.wisdomcampus.market.activity.ShopApplyActivity;
import net.calralix.wisdomcampus.market.activity.ShopApplyEditActivity;
import net.calralix.wisdomcampus.market.activity.ShopManagerActivity;
import net.calralix.wisdomcampus.market2.activity.ShopGoodsTypeActivity;
import net.calralix.wisdomcampus.market2.activity.ShopManager2Activity;
import net.calralix.wisdomcampus.model.market.ShopModel;
import net.calralix.wisdomcampus.skills.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying for a shop, editing the application, managing my shop, its goods types, goods and sales. */
@RunWith(RobolectricTestRunner.class)
public class MyShopTest {

    @Before
    public void setUp() {
        // Ui.start runs before the geocoder is given its result, so every screen opened afterwards
        // by the test sees that result.
        Ui.start();
        // the map finds the street the device stands on
        ReverseGeoCodeResult.AddressComponent street = new ReverseGeoCodeResult.AddressComponent();
        street.province = "甘肃省";
        street.city = "兰州市";
        street.district = "城关区";
        street.street = "天水南路";
        street.streetNumber = "222号";
        // The reverse geocoder answers with these fields; the area asserted in a test below is
        // province, city, district and street joined, without streetNumber.
        GeoCoder.setTestAddress(street);
    }

    @After
    public void tearDown() {
        // Clears the result set in setUp, so it lasts for one test only.
        GeoCoder.setTestAddress(null);
    }

    @Test
    public void aShopIsAppliedForWithItsQualificationPictures() {
        Ui.login("13800000001", "123456");
        Activity myShops = Ui.openMine("我的店铺");
        // tv_right on the 我的店铺 title bar starts a new application.
        Activity apply = Ui.open(myShops, R.id.tv_right);
        assertTrue(apply instanceof ShopApplyActivity);

        Ui.type(apply, R.id.et_name, "小明咖啡屋");
        Ui.type(apply, R.id.et_signature, "手冲咖啡");
        pick(apply, R.id.view_type, 0);       // 个人创业: both sides of the ID card
        // pick takes an index, not a label; index 2 counts from the wheel's minimum value.
        pick(apply, R.id.view_category, 2);   // 生活百货
        Ui.type(apply, R.id.et_scope, "咖啡、甜点");
        Ui.type(apply, R.id.et_desc, "图书馆旁的小咖啡屋");
        pickSchoolAndPlace(apply);
        // The four geocoder fields joined: 甘肃省 + 兰州市 + 城关区 + 天水南路.
        assertEquals("甘肃省兰州市城关区天水南路", Ui.text(apply, R.id.tv_area_value));
        Ui.type(apply, R.id.et_address, "图书馆一楼");
        Ui.addPhoto(apply, apply.findViewById(R.id.snpl_logo), "shop_3002_logo.png");
        Ui.addPhoto(apply, apply.findViewById(R.id.snpl_banner), "shop_3002_banner.png");
        Ui.type(apply, R.id.et_apply_name, "张小明");
        Ui.type(apply, R.id.et_apply_id, "620102199905010011");
        Ui.addPhoto(apply, apply.findViewById(R.id.snpl_apply_card), "shop_3002_idcard_1.png");
        // Both sides go into the same nine-photo layout, one file each.
        Ui.addPhoto(apply, apply.findViewById(R.id.snpl_apply_card), "shop_3002_idcard_2.png");
        Ui.type(apply, R.id.et_contact_name, "张小明");
        Ui.type(apply, R.id.et_contact_mobile, "13800000001");
        apply.findViewById(R.id.view_agreement).performClick();
        apply.findViewById(R.id.btn_submit).performClick();
        // Submitting uploads the photos and then the form; waitFor allows up to 15000 ms for the
        // form to finish, and on failure the message shows its texts.
        assertTrue(Ui.texts(apply).toString(), AppDriver.waitFor(apply::isFinishing, 15000));
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        List<String> mine = Ui.listTexts(Ui.openMine("我的店铺").findViewById(R.id.list_view));
        int at = mine.indexOf("小明咖啡屋");
        // listTexts flattens the list into one list of texts, and a row's status comes right after
        // its name, so at + 1 is the new shop's status.
        assertTrue(mine.toString(), at >= 0 && "审核中".equals(mine.get(at + 1)));
    }

    @Test
    public void aRejectedApplicationIsCompletedAndSentForReviewAgain() {
        Ui.login("13800000001", "123456");
        ListView shops = Ui.openMine("我的店铺").findViewById(R.id.list_view);
        // The row is found by shop id, since the name changes below.
        View row = Ui.shownRow(shops, Ui.position(shops, ShopModel.class, s -> s.getId() == 3005));
        // A rejected application shows this status and the tv_update button that opens its edit
        // form.
        assertEquals("未通过，请修改后重新提交", Ui.text(row, R.id.tv_status));
        Ui.idle(1100);
        Activity edit = Ui.open(row.findViewById(R.id.tv_update));
        assertTrue(edit instanceof ShopApplyEditActivity);
        assertEquals("小明打印社", Ui.text(edit, R.id.et_name));
        ViewGroup card = edit.findViewById(R.id.snpl_apply_card);
        assertEquals(1, ((BGASortableNinePhotoLayout) card).getData().size());   // the front, downloaded

        Ui.type(edit, R.id.et_name, "小明打印复印社");
        pickSchoolAndPlace(edit);
        Ui.addPhoto(edit, card, "shop_3002_idcard_2.png");                       // the back was missing
        edit.findViewById(R.id.view_agreement).performClick();
        edit.findViewById(R.id.btn_submit).performClick();
        assertTrue(Ui.texts(edit).toString(), AppDriver.waitFor(edit::isFinishing, 15000));

        // The reopened list shows the new name and the status back under review.
        shops = Ui.openMine("我的店铺").findViewById(R.id.list_view);
        row = Ui.shownRow(shops, Ui.position(shops, ShopModel.class, s -> s.getId() == 3005));
        assertEquals("小明打印复印社", Ui.text(row, R.id.tv_name));
        assertEquals("审核中", Ui.text(row, R.id.tv_status));
    }

    @Test
    public void myShopIsRenamedMovedGivenHoursAndClosedAndABuyerIsToldItIsClosed() {
        Ui.login("13800000001", "123456");
        Activity manage = manageShop("鲜果时光");
        assertTrue(manage instanceof ShopManager2Activity);
        // The seeded opening time is read before changing it, showing the wheels start from stored
        // data.
        assertEquals("09:00:00", Ui.text(manage, R.id.tv_start_time));

        manage.findViewById(R.id.tv_start_time).performClick();
        // Wheel 0 is the hour and wheel 1 the minute; 确定 confirms both.
        Ui.turn(Ui.wheels().get(0), "08时");
        Ui.turn(Ui.wheels().get(1), "30分");
        Ui.dialogButton("确定");
        Ui.idle(1100);
        manage.findViewById(R.id.tv_end_time).performClick();
        Ui.turn(Ui.wheels().get(0), "22时");
        Ui.turn(Ui.wheels().get(1), "00分");
        Ui.dialogButton("确定");
        Ui.load();
        // The label reads 暂停营业 before the switch is tapped; the reopened manager then shows the
        // switch checked.
        assertEquals("暂停营业", Ui.text(manage, R.id.tv_business_name));
        manage.findViewById(R.id.switch_btn_business).performClick();   // 暂停营业
        Ui.load();
        // The delivery mode is switched away and back, so each change reaches the server and the
        // stored value is read again below.
        manage.findViewById(R.id.radio_one_send).performClick();
        Ui.load();
        manage.findViewById(R.id.radio_shop_send).performClick();       // 商家配送 again
        Ui.load();

        Activity basic = Ui.open(manage, R.id.rl_basic);
        assertTrue(basic instanceof ShopManagerActivity);
        // openForResult opens the edit screen as a child of basic; tv_right saves it and giveBack
        // hands its result back, which updates tv_name on the next check.
        Ui.ForResult name = Ui.openForResult(basic, basic.findViewById(R.id.tv_name_update));
        Ui.type(name.screen, R.id.et_text, "鲜果小站");
        name.screen.findViewById(R.id.tv_right).performClick();
        name.giveBack();
        Ui.ForResult area = Ui.openForResult(basic, basic.findViewById(R.id.tv_area_update));
        Ui.type(area.screen, R.id.et_address, "北门商业街8号");
        area.screen.findViewById(R.id.tv_right).performClick();
        area.giveBack();
        assertEquals("鲜果小站", Ui.text(basic, R.id.tv_name));

        // stored: the manager shows what was set
        manage = manageShop("鲜果小站");
        assertEquals("08:30:00", Ui.text(manage, R.id.tv_start_time));
        assertEquals("22:00:00", Ui.text(manage, R.id.tv_end_time));
        assertTrue(((SwitchButton) manage.findViewById(R.id.switch_btn_business)).isChecked());
        // The value compared is the carriage type of the ShopModel in the manager's intent, not a
        // view's text.
        assertEquals(382, ((ShopModel) manage.getIntent().getSerializableExtra(ShopManager2Activity.SHOP)).getCarriageType());
        basic = Ui.open(manage, R.id.rl_basic);
        // The typed street address takes the place of the geocoder's street: 甘肃省兰州市城关区 + 北门商业街8号.
        assertEquals("甘肃省兰州市城关区北门商业街8号", Ui.text(basic, R.id.tv_area));

        // a recommendation place: the answer shows, but not on a manager page already left
        manage.findViewById(R.id.rl_home).performClick();
        Ui.load();
        // The first request's answer shows as a dialog, closed with 确定.
        assertTrue(Ui.dialogTexts().toString(), Ui.dialogTexts().contains("推荐位申请已提交，请等待审核"));
        Ui.dialogButton("确定");
        Ui.idle(1100);
        manage.findViewById(R.id.rl_home).performClick();
        // The second request is sent and the manager finished before its answer arrives, so when
        // load runs no dialog appears.
        manage.finish();
        Ui.load();
        assertTrue(Ui.dialogTexts().toString(), Ui.dialogTexts().isEmpty());

        // a buyer finds it closed
        Ui.login("13800000002", "654321");
        Activity shop = SupermarketTest.openShop("鲜果", "鲜果小站");
        RecyclerView goods = shop.findViewById(R.id.rv_food);
        // Two taps of + on the row put two of the item in the cart; car_limit then checks out.
        Ui.clickText(Ui.rowWith(goods, "西瓜果切 一盒"), "+");
        Ui.clickText(Ui.rowWith(goods, "西瓜果切 一盒"), "+");
        Ui.idle(1100);
        shop.findViewById(R.id.car_limit).performClick();
        // The shop is paused, so checking out shows the closed dialog instead of an order.
        assertTrue(Ui.dialogTexts().toString(), Ui.dialogTexts().contains("店铺已暂停营业"));
    }

    @Test
    public void goodsTypesAreAddedAndRemovedButATypeWithGoodsIsKept() {
        Ui.login("13800000001", "123456");
        Activity types = Ui.open(manageShop("鲜果时光"), R.id.rl_type);
        assertTrue(types instanceof ShopGoodsTypeActivity);
        ViewGroup tags = types.findViewById(R.id.drag_flowLayout);
        // The tags keep their stored order, read in layout order.
        assertEquals("[时令水果, 果切]", Ui.texts((View) tags).toString());

        Ui.type(types, R.id.et_new, "坚果");
        types.findViewById(R.id.btn_add).performClick();
        Ui.load();
        assertEquals("[时令水果, 果切, 坚果]", Ui.texts((View) tags).toString());

        // In edit mode every type shows a close icon, which removeTag taps.
        types.findViewById(R.id.tv_right).performClick();   // 编辑: the types show their ×
        removeTag(tags, "坚果");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A type that still holds goods is refused with a dialog, not a toast, and stays.
        removeTag(tags, "时令水果");                          // still holds 红富士苹果 and others
        List<String> refused = Ui.dialogTexts();
        assertTrue(refused.toString(), refused.contains("该分类下还有商品，请先移走或删除商品"));

        types = Ui.open(manageShop("鲜果时光"), R.id.rl_type);
        // Reopened from the server: 坚果 is gone and 时令水果 is kept.
        assertEquals("[时令水果, 果切]", Ui.texts((View) types.findViewById(R.id.drag_flowLayout)).toString());
    }

    @Test
    public void goodsArePublishedInMyShopListedThereAndSoldToBuyers() {
        Ui.login("13800000001", "123456");
        Activity list = myShopGoods("鲜果时光");
        Activity publish = Ui.open(list, R.id.iv_right);
        assertTrue(publish instanceof PublishActivity);
        // Publishing from a shop's goods list presets that shop.
        assertEquals("鲜果时光", Ui.text(publish, R.id.tv_shop_value));

        Ui.type(publish, R.id.title_value, "蓝莓 一盒");
        pickLabel(publish, R.id.view_type, "其他");
        ((View) Ui.findText(publish.findViewById(R.id.flow_layout), "新鲜").getParent()).performClick();   // the tag
        Ui.type(publish, R.id.price_want_value, "9.9");
        Ui.type(publish, R.id.price_original_value, "12");
        Ui.type(publish, R.id.quantity_name_value, "30");
        pickLabel(publish, R.id.view_uom, "份");
        // view_shop_type lists this shop's goods types, which the types test reads as stored.
        pickLabel(publish, R.id.view_shop_type, "时令水果");
        Ui.type(publish, R.id.et_desc, "智利进口蓝莓 125g");
        Ui.type(publish, R.id.et_notice, "冷藏保存");
        Ui.addPhoto(publish, publish.findViewById(R.id.snpl_moment_add_photos), "sku_3206.png");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(Ui.texts(publish).toString(), AppDriver.waitFor(publish::isFinishing, 15000));

        List<String> mine = Ui.listTexts(myShopGoods("鲜果时光").findViewById(R.id.list_view));
        assertTrue(mine.toString(), mine.contains("蓝莓 一盒"));

        Ui.login("13800000002", "654321");
        RecyclerView goods = SupermarketTest.openShop("鲜果", "鲜果时光").findViewById(R.id.rv_food);
        List<String> row = Ui.texts(Ui.rowWith(goods, "蓝莓 一盒"));
        // The buyer's row shows the asking price, not the original 12, and the description.
        assertTrue(row.toString(), row.contains("￥9.9") && row.contains("智利进口蓝莓 125g"));
    }

    @Test
    public void salesAnalysisSumsTheStoredOrdersOfTheChosenDates() {
        Ui.login("13900000003", "123456");   // 王小红's 小红水果店 sold in June 2018
        ListView shops = Ui.openMine("我的店铺").findViewById(R.id.list_view);
        // The shop is found by its id in the seller's list.
        View row = Ui.shownRow(shops, Ui.position(shops, ShopModel.class, s -> s.getId() == 1701));
        Activity analysis = Ui.open(row.findViewById(R.id.tv_analysis));
        assertTrue(analysis instanceof MyGoodsAnalysisActivity);
        View table = analysis.findViewById(R.id.smart_table);
        // The table starts on today's date, which has no sales.
        assertFalse(Ui.drawnTexts(table).contains("香蕉"));   // nothing sold today

        analysis.findViewById(R.id.tv_start_date).performClick();
        pickDate("2018年", "06月", "01日");
        Ui.idle(1100);
        analysis.findViewById(R.id.tv_end_date).performClick();
        pickDate("2018年", "06月", "05日");
        Ui.idle(1100);
        analysis.findViewById(R.id.tv_query).performClick();
        Ui.load();
        // paid, sent and received orders of those days; the unpaid and the cancelled ones do not count
        List<String> drawn = Ui.drawnTexts(table);
        // The sums: quantity 3 + 4 + 1 = 8, and money 29.7 + 26.0 + 8.0 = 63.7; 香蕉 is 3 × 9.9.
        assertEquals("[商品售卖统计, 商品名, 数量, 总价(￥), 香蕉, 3, 29.7, 赣南脐橙, 4, 26.0, 红富士苹果, 1, 8.0, 总计, 8, 63.7]",
                drawn.toString());
    }

    @Test
    public void personalGoodsArePublishedFromMyMarketAndShownInMyGoodsAndOnTheMarket() {
        Ui.login("13800000001", "123456");
        Activity myMarket = Ui.openMine("我的市场");
        myMarket.findViewById(R.id.iv_right).performClick();
        // The title bar menu is a dialog holding a RecyclerView, whose 添加商品 row is opened like a
        // button.
        RecyclerView menu = Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        Activity publish = Ui.open(Ui.rowWith(menu, "添加商品"));
        assertTrue(publish instanceof PublishActivity);

        Ui.type(publish, R.id.title_value, "考研英语真题");
        pickLabel(publish, R.id.view_type, "图书教材");
        ((View) Ui.findText(publish.findViewById(R.id.flow_layout), "正品").getParent()).performClick();
        Ui.type(publish, R.id.price_want_value, "20");
        Ui.type(publish, R.id.price_original_value, "45");
        Ui.type(publish, R.id.quantity_name_value, "1");
        pickLabel(publish, R.id.view_uom, "件");
        // 个人商品 publishes the goods without a shop, so they show under 我的商品 and the personal tab.
        pickLabel(publish, R.id.view_shop, "个人商品");
        Ui.type(publish, R.id.et_desc, "2015-2018 年真题，笔记很少");
        Ui.type(publish, R.id.et_notice, "当面交易");
        Ui.addPhoto(publish, publish.findViewById(R.id.snpl_moment_add_photos), "goods_book.png");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(Ui.texts(publish).toString(), AppDriver.waitFor(publish::isFinishing, 15000));

        assertTrue(Ui.listTexts(Ui.openMine("我的商品").findViewById(R.id.list_view)).contains("考研英语真题"));
        Activity again = Ui.openMine("我的市场");
        Ui.clickText(again.findViewById(R.id.tab_layout), "个人");
        Ui.load();
        ViewPager pages = again.findViewById(R.id.view_pager);
        // Page 1 of the pager is the personal tab's fragment, and its view holds the list.
        ListView personal = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.list_view);
        assertTrue(Ui.listTexts(personal).contains("考研英语真题"));
        Main2Activity main = Ui.main(8);
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(2).select();
        Ui.load();
        ViewPager market = main.findViewById(R.id.viewpager);
        RecyclerView goods = ((FragmentPagerAdapter) market.getAdapter()).getItem(2).getView().findViewById(R.id.recycler_view);
        assertTrue(Ui.texts(goods).toString(), Ui.texts(goods).contains("考研英语真题"));
    }

    // ---- rules ----

    @Test
    public void anApplicationNeedsANameBothSidesOfTheIdCardAndTheAgreement() {
        Ui.login("13800000001", "123456");
        Activity apply = Ui.open(Ui.openMine("我的店铺"), R.id.tv_right);
        apply.findViewById(R.id.btn_submit).performClick();
        // With an empty form, the first check is for the shop's name.
        assertTrue(Ui.shows(apply, "请填写店铺名称"));

        Ui.type(apply, R.id.et_name, "小明咖啡屋");
        Ui.type(apply, R.id.et_signature, "手冲咖啡");
        pick(apply, R.id.view_type, 0);       // 个人创业
        pick(apply, R.id.view_category, 2);
        Ui.type(apply, R.id.et_scope, "咖啡、甜点");
        Ui.type(apply, R.id.et_desc, "图书馆旁的小咖啡屋");
        pickSchoolAndPlace(apply);
        Ui.type(apply, R.id.et_address, "图书馆一楼");
        Ui.addPhoto(apply, apply.findViewById(R.id.snpl_logo), "shop_3002_logo.png");
        Ui.addPhoto(apply, apply.findViewById(R.id.snpl_banner), "shop_3002_banner.png");
        Ui.type(apply, R.id.et_apply_name, "张小明");
        Ui.type(apply, R.id.et_apply_id, "620102199905010011");
        Ui.addPhoto(apply, apply.findViewById(R.id.snpl_apply_card), "shop_3002_idcard_1.png");
        Ui.type(apply, R.id.et_contact_name, "张小明");
        Ui.type(apply, R.id.et_contact_mobile, "13800000001");
        apply.findViewById(R.id.btn_submit).performClick();
        // Only the front of the ID card was added, so the two-sides check fails.
        assertTrue(Ui.shows(apply, "请上传身份证正反面照片"));
        Ui.addPhoto(apply, apply.findViewById(R.id.snpl_apply_card), "shop_3002_idcard_2.png");
        apply.findViewById(R.id.btn_submit).performClick();
        // Everything else is given; the agreement, not tapped, is checked last.
        assertTrue(Ui.shows(apply, "请仔细阅读《开店协议》"));
        Ui.load();
        // The form stays open, and the reopened list shows nothing was stored.
        assertFalse(apply.isFinishing());
        assertFalse(Ui.listTexts(Ui.openMine("我的店铺").findViewById(R.id.list_view)).contains("小明咖啡屋"));
    }

    @Test
    public void goodsNeedAPlainNameALabelAndAPriceAboveZeroAndTypeNamesAreShortAndUnique() {
        Ui.login("13800000001", "123456");
        Activity publish = Ui.open(myShopGoods("鲜果时光"), R.id.iv_right);
        Ui.type(publish, R.id.title_value, "蓝莓_一盒");
        publish.findViewById(R.id.tv_right).performClick();
        // The underscore is refused, while a name with a space passes on the next try.
        assertTrue(Ui.shows(publish, "商品名称不能包含特殊字符"));
        Ui.type(publish, R.id.title_value, "蓝莓 一盒");
        pickLabel(publish, R.id.view_type, "其他");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(Ui.shows(publish, "请选择商品标签"));
        ((View) Ui.findText(publish.findViewById(R.id.flow_layout), "新鲜").getParent()).performClick();
        // Changing the type clears the picked label, so the label check fails again before the
        // price is checked.
        pickLabel(publish, R.id.view_type, "图书教材");   // another type: its labels start unpicked
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(Ui.shows(publish, "请选择商品标签") && !Ui.shows(publish, "请填写商品价格"));
        pickLabel(publish, R.id.view_type, "其他");
        ((View) Ui.findText(publish.findViewById(R.id.flow_layout), "新鲜").getParent()).performClick();
        // A lone "." is not a number, so it fails the price's format check.
        Ui.type(publish, R.id.price_want_value, ".");
        publish.findViewById(R.id.tv_right).performClick();
        assertTrue(Ui.shows(publish, "请填写正确的商品价格"));
        Ui.type(publish, R.id.price_want_value, "0");
        publish.findViewById(R.id.tv_right).performClick();
        // "0" parses as a number but is refused as zero.
        assertTrue(Ui.shows(publish, "商品价格不能为0"));
        Ui.load();
        assertFalse(Ui.listTexts(myShopGoods("鲜果时光").findViewById(R.id.list_view)).contains("蓝莓 一盒"));

        Activity types = Ui.open(manageShop("鲜果时光"), R.id.rl_type);
        Ui.type(types, R.id.et_new, "果切");
        types.findViewById(R.id.btn_add).performClick();
        // 果切 already exists, so the add is refused.
        assertEquals("分类名称不能重复", ShadowToast.getTextOfLatestToast());
        Ui.idle(1100);
        Ui.type(types, R.id.et_new, "进口精品水果");
        types.findViewById(R.id.btn_add).performClick();
        // 进口精品水果 is six characters, one more than the five allowed.
        assertEquals("分类最多5个汉字", ShadowToast.getTextOfLatestToast());
        Ui.load();
        // Neither refused name reached the server.
        assertEquals("[时令水果, 果切]", Ui.texts((View) types.findViewById(R.id.drag_flowLayout)).toString());
    }

    // ---- helpers ----

    /** Turns the date picker shown last to the year, month and day and confirms. */
    static void pickDate(String year, String month, String day) {
        // The date picker's wheels are year, month and day in that order, each turned to its
        // label.
        Ui.turn(Ui.wheels().get(0), year);
        Ui.turn(Ui.wheels().get(1), month);
        Ui.turn(Ui.wheels().get(2), day);
        Ui.dialogButton("确定");
    }

    /** The goods list of my shop with that name, opened from 我的店铺. */
    static Activity myShopGoods(String name) {
        ListView shops = Ui.openMine("我的店铺").findViewById(R.id.list_view);
        // The row is matched on ShopModel.getName from the adapter's items; shownRow returns its
        // shown view, whose tv_goods opens the goods list.
        View row = Ui.shownRow(shops, Ui.position(shops, ShopModel.class, s -> name.equals(s.getName())));
        return Ui.open(row.findViewById(R.id.tv_goods));
    }

    /** Opens the row's picker, turns its wheel to the label and confirms. */
    static void pickLabel(Activity screen, int row, String label) {
        screen.findViewById(row).performClick();
        // The picker has a single wheel, turned to the label as shown.
        Ui.turn(Ui.wheels().get(0), label);
        Ui.dialogButton("确定");
        // The idle runs the work the 确定 tap started before the next step.
        Ui.idle(1100);
    }

    /** Taps the × of the goods type showing that name and waits for the server's answer. */
    private static void removeTag(ViewGroup tags, String name) {
        // The flow layout is measured 1080 wide with unbounded height and then laid out, so each
        // tag gets a position before tapIn aims at its close icon.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 1080, tags.getMeasuredHeight());
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            // A tag matches if any text under it equals the name; the first match is removed.
            if (Ui.findText(tag, name) != null) {
                Ui.tapIn(tags, tag.findViewById(R.id.iv_close));
                // load waits for the server's answer, whose toast or dialog the caller reads.
                Ui.load();
                return;
            }
        }
        throw new AssertionError("no goods type " + name);
    }

    /** Opens the manager of my shop with that name from 我的店铺. */
    static Activity manageShop(String name) {
        ListView shops = Ui.openMine("我的店铺").findViewById(R.id.list_view);
        // The row is clicked by position, found by name among the adapter's ShopModel items.
        Ui.clickRow(shops, Ui.position(shops, ShopModel.class, s -> name.equals(s.getName())));
        return Ui.follow();
    }

    /** Picks 兰州智慧大学 as the shop's school and the device's place as its coordinate. */
    static void pickSchoolAndPlace(Activity form) {
        Activity schools = Ui.open(form, R.id.view_school);
        // The school list is a RecyclerView in the school screen, searched for the name.
        Ui.clickText(Ui.find(schools.getWindow().getDecorView(), RecyclerView.class), "兰州智慧大学");
        Ui.idle(1100);
        Activity map = Ui.open(form, R.id.view_coordinate);
        // tv_submit takes the map's current place, which the geocoder in setUp turns into the
        // area.
        map.findViewById(R.id.tv_submit).performClick();
        Ui.idle(10);
    }

    /** Opens the row's picker, turns the wheel to the index and confirms. */
    static void pick(Activity screen, int row, int index) {
        screen.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = Ui.find(picker.getWindow().getDecorView(), NumberPicker.class);
        // Wheel values start at getMinValue, so index 2 on a wheel starting at 1 sets 3.
        wheel.setValue(wheel.getMinValue() + index);
        Ui.dialogButton("确定");
    }
}
