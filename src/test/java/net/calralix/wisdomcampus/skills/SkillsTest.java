/*
 * Robolectric tests of the skill features: the 技能 tab of Ui.main(4), the skill centre activity,
 * and the 我的技能, 我购买的, 我售出的 and 我的钱包 screens under mine. They browse services and help requests by
 * kind, publish both through their text, picker and photo steps, order and pay a service from the
 * wallet, take a help request, comment on bought services, and manage the user's own listings. The
 * rules tests cover real-name and form checks, self-orders and off-sale services. Several tests
 * switch accounts with Ui.login partway, so one account's action (paying, sending, taking down) is
 * checked from the other side. The private helpers wrap repeated navigation and read a ListView's
 * OmsSku names.
 */
package net.calralix.wisdomcampus.skills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.Main2Activity;
import net.calralix.wisdomcampus.activity.MySkillServiceEditActivity;
import net.calralix.wisdomcampus.activity.SkillHelpConfirmActivity;
import net.calralix.wisdomcampus.activity.SkillHelpDetailActivity;
import net.calralix.wisdomcampus.activity.SkillHelpPublishActivity;
import net.calralix.wisdomcampus.activity.SkillServiceAddCommentActivity;
import net.calralix.wisdomcampus.activity.SkillServiceAddTextActivity;
import net.calralix.wisdomcampus.activity.SkillServiceConfirmActivity;
import net.calralix.wisdomcampus.activity.SkillServiceDetailActivity;
import net.calralix.wisdomcampus.activity.SkillServicePublishActivity;
import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.skill.activity.SkillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The skill square (the 技能 tab of the life bar) and 我的技能. */
@RunWith(RobolectricTestRunner.class)
public class SkillsTest {

    @Before
    public void setUp() {
        Ui.start();
    }

    // ---- jobs ----

    @Test
    public void servicesAndHelpRequestsAreBrowsedByKindAndOpened() {
        // Kinds are chosen by clicking their label text. Each kind's list is a ListView nested
        // inside pagers, which visibleList walks down to.
        Ui.login("13800000001", "123456");
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");

        Ui.clickText(main, "学习辅导");
        Ui.load();
        ListView services = visibleList(main);
        // names keeps only OmsSku items, so a kind with one service prints as a single bracketed
        // name.
        assertEquals("[高数一对一辅导]", names(services).toString());
        Ui.clickRow(services, 0);
        Activity service = Ui.follow();
        assertTrue(service instanceof SkillServiceDetailActivity);
        List<String> shown = Ui.listTexts(service.findViewById(R.id.list_view));
        assertTrue(shown.toString(), shown.contains("高数一对一辅导")
                && shown.contains("讲得很清楚，一个小时就把极限的题弄懂了，推荐！"));

        // 去帮忙 switches the square to help requests, whose kinds (生活求助, 学习求助) are separate from the
        // service kinds.
        Ui.clickText(main, "去帮忙");
        Ui.load();
        Ui.clickText(main, "生活求助");
        Ui.load();
        ListView helps = visibleList(main);
        assertEquals("[帮忙搬宿舍]", names(helps).toString());
        Ui.clickRow(helps, 0);
        Activity help = Ui.follow();
        assertTrue(help instanceof SkillHelpDetailActivity);
        assertEquals("帮忙搬宿舍", Ui.text(help, R.id.title));
        // The reward is shown with one decimal, so a reward of 20 reads ￥20.0元.
        assertEquals("赏金：￥20.0元", Ui.text(help, R.id.price));
    }

    @Test
    public void theSkillCentreOfTheMarketHomeBrowsesTheSameKinds() {
        // The centre is launched directly with the intent a market home's 技能 function starts. It
        // must list the same kinds as the square, with tab 1 of its own TabLayout for help
        // requests.
        Ui.login("13800000001", "123456");
        // the intent a market home's 技能 function starts
        Activity centre = AppDriver.launch(SkillActivity.class, new Intent(Ui.context(), SkillActivity.class));
        Ui.load();
        Ui.clickText(centre, "电脑维修");
        Ui.load();
        ListView services = visibleList(centre);
        assertEquals("[电脑系统重装]", names(services).toString());
        Ui.clickRow(services, 0);
        assertTrue(Ui.follow() instanceof SkillServiceDetailActivity);

        ((TabLayout) centre.findViewById(R.id.tabLayout)).getTabAt(1).select();
        Ui.load();
        // After tab 1 is selected, 学习求助 lists help requests in the centre the way the square does.
        Ui.clickText(centre, "学习求助");
        Ui.load();
        ListView helps = visibleList(centre);
        assertEquals("[求借线性代数教材]", names(helps).toString());
        Ui.clickRow(helps, 0);
        Activity help = Ui.follow();
        assertEquals("赏金：￥10.0元", Ui.text(help, R.id.price));
    }

    @Test
    public void aServiceIsPublishedThroughItsTextAndPhotoSteps() {
        Ui.login("13800000001", "123456");
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");
        // The floating button opens a chooser, and its 发布服务 entry starts
        // SkillServicePublishActivity.
        main.findViewById(R.id.floating_button).performClick();
        Ui.clickText(main, "发布服务");
        Activity publish = Ui.follow();
        assertTrue(publish instanceof SkillServicePublishActivity);

        Ui.type(publish, R.id.name, "Java 作业辅导");
        // Description, notice and address are each typed on a separate SkillServiceAddTextActivity
        // screen through addText, and the form itself never takes them directly.
        addText(publish, R.id.view_description, "手把手讲解 Java 作业");
        addText(publish, R.id.view_notice, "请带上电脑");
        addText(publish, R.id.view_address, "图书馆二楼");
        Ui.type(publish, R.id.price, "25");
        // Picker indexes count from each wheel's minimum value; see pick.
        pick(publish, R.id.view_uom, 1);      // 小时
        pick(publish, R.id.view_type, 0);     // 学习辅导
        // The photo step is its own screen. A picture is added, iv_left closes it, and the form
        // must still hold the picker choices made before.
        Activity photos = Ui.open(publish, R.id.view_add_photo);
        Ui.addPhoto(photos, photos.findViewById(R.id.snpl_moment_add_photos), "skill_tutor.png");
        photos.findViewById(R.id.iv_left).performClick();
        assertEquals("小时", Ui.text(publish, R.id.uom));
        assertEquals("学习辅导", Ui.text(publish, R.id.type));

        publish.findViewById(R.id.publish).performClick();
        // waitFor gives the publish screen up to 15000 ms to finish. Its visible texts become the
        // failure message, so any validation text shows up there.
        assertTrue(Ui.texts(publish).toString(), AppDriver.waitFor(publish::isFinishing, 15000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // the square's 学习辅导 page and 我的技能 list it, with its picture
        main = Ui.main(4);
        Ui.tab(main, "技能");
        Ui.clickText(main, "学习辅导");
        Ui.load();
        ListView services = visibleList(main);
        assertTrue(names(services).toString(), names(services).contains("Java 作业辅导"));
        // The adapter item is the stored OmsSku, so description, price and picture count are
        // checked on the data. compareTo makes 25 and 25.00 equal where equals would not.
        OmsSku stored = (OmsSku) services.getAdapter().getItem(names(services).indexOf("Java 作业辅导"));
        assertEquals("手把手讲解 Java 作业", stored.getDescription());
        assertEquals(0, new BigDecimal("25").compareTo(stored.getSaleUnitPrice()));
        assertEquals(1, stored.getPicList().size());
        // Page 0 of 我的技能 is 我的服务, and the new service must be its first row.
        ListView mine = myList(Ui.openMine("我的技能"), 0);
        assertEquals("Java 作业辅导", names(mine).get(0));
    }

    @Test
    public void aHelpRequestIsPublishedWithAPicture() {
        Ui.login("13800000001", "123456");
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");
        main.findViewById(R.id.floating_button).performClick();
        Ui.clickText(main, "发布求助");
        Activity publish = Ui.follow();
        assertTrue(publish instanceof SkillHelpPublishActivity);

        Ui.type(publish, R.id.name, "求一份高数笔记");
        addText(publish, R.id.view_description, "想借高数期末复习笔记，复印后归还");
        addText(publish, R.id.view_addr, "8号宿舍楼");
        Ui.type(publish, R.id.price, "15");
        pick(publish, R.id.view_type, 0);     // 学习求助
        // The expiry picker is confirmed with its default. The stored value is then a date and
        // time with seconds of 00, which the regex below checks.
        publish.findViewById(R.id.view_expired).performClick();
        Ui.dialogButton("确定");
        // Unlike the service, the help request takes its photo on the form itself, not on a
        // separate step.
        Ui.addPhoto(publish, publish.findViewById(R.id.snpl_moment_add_photos), "help_move.png");
        publish.findViewById(R.id.publish).performClick();
        assertTrue(Ui.texts(publish).toString(), AppDriver.waitFor(publish::isFinishing, 15000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        main = Ui.main(4);
        Ui.tab(main, "技能");
        Ui.clickText(main, "去帮忙");
        Ui.load();
        Ui.clickText(main, "学习求助");
        Ui.load();
        ListView helps = visibleList(main);
        int row = names(helps).indexOf("求一份高数笔记");
        assertTrue(names(helps).toString(), row >= 0);
        OmsSku stored = (OmsSku) helps.getAdapter().getItem(row);
        assertEquals(1, stored.getPicList().size());
        // The pattern demands four-digit year, two-digit month, day, hour and minute, and literal
        // 00 seconds.
        assertTrue(stored.getExpireDate(), stored.getExpireDate().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:00"));
        ListView mine = myList(Ui.openMine("我的技能"), 1);
        assertTrue(names(mine).toString(), names(mine).contains("求一份高数笔记"));
        // The row view is built through the adapter's getView so the picture view's visibility can
        // be read for a request that has one picture.
        View mineRow = mine.getAdapter().getView(names(mine).indexOf("求一份高数笔记"), null, mine);
        assertEquals(View.VISIBLE, mineRow.findViewById(R.id.picture).getVisibility());
    }

    @Test
    public void aServiceIsOrderedAndPaidFromTheWalletAndItsSellerSeesTheOrder() {
        Ui.login("13800000001", "123456");
        Activity confirm = Ui.open(openService("电脑维修"), R.id.appointment);
        assertTrue(confirm instanceof SkillServiceConfirmActivity);
        assertEquals("电脑系统重装", Ui.text(confirm, R.id.title));

        // One increase from the default makes 2 units, so 60.0 = 2 × 30.0. The seller's order
        // later shows the same 共2件商品 and ￥60.0.
        confirm.findViewById(R.id.btn_increase).performClick();
        assertEquals("60.0", Ui.text(confirm, R.id.amount));
        Activity pay = payNow(confirm);
        assertTrue(Ui.texts(pay).toString(), Ui.shows(pay, "支付成功"));
        assertTrue(Ui.dialogTexts().toString(), Ui.dialogTexts().contains("支付成功"));
        // After paying, the confirm screen's order button must read 支付完成.
        assertEquals("支付完成", Ui.text(confirm, R.id.appointment_now));
        // The wallet drops from ￥200.00, the balance the last rules test sees untouched, by 60.0
        // to ￥140.00.
        assertEquals("￥140.00", Ui.text(Ui.openMine("我的钱包"), R.id.balance));

        Ui.login("13800000002", "654321");
        Activity sold = Ui.openMine("我售出的");
        // Row 0 of the seller's 我售出的 is the newest order, which must already be marked paid.
        List<String> newest = Ui.rowTexts(sold.findViewById(R.id.list_view), 0);
        assertTrue(newest.toString(), newest.contains("订单状态：已付款") && newest.contains("共2件商品    合计：￥60.0"));
    }

    @Test
    public void aHelpRequestIsTakenAndItsPublisherIsAskedToPay() {
        Ui.login("13800000001", "123456");
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");
        Ui.clickText(main, "去帮忙");
        Ui.load();
        Ui.clickText(main, "生活求助");
        Ui.load();
        Ui.clickRow(visibleList(main), 0);
        Activity help = Ui.follow();
        // help_now opens the confirm screen. Its appointment button takes the request, and
        // dismissing the 接单成功 dialog finishes the screen.
        Activity confirm = Ui.open(help, R.id.help_now);
        assertTrue(confirm instanceof SkillHelpConfirmActivity);
        confirm.findViewById(R.id.appointment).performClick();
        Ui.load();
        assertTrue(Ui.dialogTexts().toString(), Ui.dialogTexts().contains("接单成功"));
        Ui.dialogButton("知道了");
        assertTrue(confirm.isFinishing());

        // 李老师, who asked for help, owes the reward
        Ui.login("13800000002", "654321");
        // The publisher's 我购买的 shows the taken request as 待付款 at the 20.0 reward, with a 付款 action
        // on the row.
        Activity bought = Ui.openMine("我购买的");
        List<String> newest = Ui.rowTexts(bought.findViewById(R.id.list_view), 0);
        assertTrue(newest.toString(), newest.contains("待付款") && newest.contains("共1件商品   实付款：￥20.0")
                && newest.toString().contains("帮忙搬宿舍") && newest.contains("付款"));
    }

    @Test
    public void aBoughtServiceIsCommentedOnceAndASecondCommentIsRefused() {
        Ui.login("13800000001", "123456");
        Activity detail = openOrder("SO2018051000001");
        RecyclerView lines = detail.findViewById(R.id.rv_list);
        // The line is found by its full title-and-description text, and its tv_comment must be
        // visible before any comment exists.
        View comment = Ui.rowWith(lines, "高数一对一辅导 数学系研究生，一对一讲解高数、线代，帮你理清思路。").findViewById(R.id.tv_comment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        Activity first = Ui.open(comment);
        Ui.idle(1100);
        // Both comment screens are open before either sends. The first succeeds and hides
        // tv_comment; the second must then get the server's refusal and stay open.
        Activity second = Ui.open(comment);   // a second screen opened before the first is sent
        assertTrue(first instanceof SkillServiceAddCommentActivity);

        Ui.type(first, R.id.comment, "讲解耐心，例题很典型");
        first.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(first::isFinishing, 15000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Ui.idle(10);
        // The comment button on the same line must now be hidden.
        assertEquals(View.GONE, Ui.rowWith(lines, "高数一对一辅导 数学系研究生，一对一讲解高数、线代，帮你理清思路。")
                .findViewById(R.id.tv_comment).getVisibility());

        Ui.type(second, R.id.comment, "再评一次");
        second.findViewById(R.id.tv_right).performClick();
        // The second send is waited for until the refusal text shows; it must not finish the
        // screen.
        assertTrue(AppDriver.waitFor(() -> Ui.shows(second, "服务器开小差了，请稍后重试！"), 15000));
        assertFalse(second.isFinishing());

        // the service shows the one new comment
        List<String> shown = Ui.listTexts(openService("学习辅导").findViewById(R.id.list_view));
        // The service's detail list must hold the first comment and not the refused one.
        assertTrue(shown.toString(), shown.contains("讲解耐心，例题很典型") && !shown.contains("再评一次"));
    }

    @Test
    public void aServiceBoughtSentAndReceivedIsCommentedOnce() {
        // 张小明 buys 电脑系统重装 of 李老师, who sends it
        Ui.login("13800000001", "123456");
        // The buyer pays for a 电脑维修 service through the same wallet flow as payNow's other
        // callers.
        payNow(Ui.open(openService("电脑维修"), R.id.appointment));
        Ui.login("13800000002", "654321");
        ListView sold = Ui.openMine("我售出的").findViewById(R.id.list_view);
        // The seller opens the newest sold order, row 0, and marks it sent with tv_confirm.
        Ui.clickRow(sold, 0);
        Ui.follow().findViewById(R.id.tv_confirm).performClick();
        Ui.load();

        // 张小明 confirms receipt: the line offers 评价 until he has commented
        Ui.login("13800000001", "123456");
        ListView bought = Ui.openMine("我购买的").findViewById(R.id.list_view);
        // The order key of the buyer's newest order, row 0, is kept so that the same order is
        // reopened by key each time the detail changes.
        String orderKey = ((Order) bought.getAdapter().getItem(0)).getOrderKey();
        Activity detail = openOrder(orderKey);
        // The row holding 确认收货 carries the receipt button, and the 确认 dialog must be accepted
        // before it takes effect.
        Ui.rowWith((RecyclerView) detail.findViewById(R.id.rv_list), "确认收货").findViewById(R.id.tv_order_confirm).performClick();
        Ui.dialogButton("确认");
        Ui.load();
        // The detail is opened anew to read the received state, where a row now offers 评价.
        View line = Ui.rowWith((RecyclerView) openOrder(orderKey).findViewById(R.id.rv_list), "评价");
        Activity comment = Ui.open(line.findViewById(R.id.tv_comment));
        Ui.type(comment, R.id.comment, "重装很快，数据都在");
        comment.findViewById(R.id.tv_right).performClick();
        assertTrue(AppDriver.waitFor(comment::isFinishing, 15000));
        RecyclerView again = openOrder(orderKey).findViewById(R.id.rv_list);
        // After the single comment, a freshly opened detail hides tv_comment on the order-number
        // row.
        assertEquals(View.GONE, Ui.rowWith(again, "订单编号：" + orderKey).findViewById(R.id.tv_comment).getVisibility());
        List<String> shown = Ui.listTexts(openService("电脑维修").findViewById(R.id.list_view));
        assertTrue(shown.toString(), shown.contains("重装很快，数据都在"));
    }

    @Test
    public void myServiceIsTakenDownEditedAndPutBackOnSale() {
        Ui.login("13800000001", "123456");
        ListView mine = myList(Ui.openMine("我的技能"), 0);
        int at = names(mine).indexOf("海报设计");
        // at is the service's position in 我的服务. The row is fetched again after each change because
        // the list redraws it.
        View row = Ui.shownRow(mine, at);
        assertEquals("在售中", Ui.text(row, R.id.oversell));
        // While the service is on sale, the update button is hidden; it is only offered once the
        // service is taken down.
        assertEquals(View.GONE, row.findViewById(R.id.update).getVisibility());

        row.findViewById(R.id.sold_out).performClick();
        Ui.load();
        assertEquals("下架成功！", ShadowToast.getTextOfLatestToast());
        row = Ui.shownRow(mine, at);
        assertEquals("已下架", Ui.text(row, R.id.oversell));

        Activity edit = Ui.open(row.findViewById(R.id.update));
        assertTrue(edit instanceof MySkillServiceEditActivity);
        assertEquals("海报设计", Ui.text(edit, R.id.name));
        // The kind picker is opened and cancelled twice, so its wheel must offer the same four
        // kinds on the second opening as on the first.
        for (int opened = 0; opened < 2; opened++) {   // the kinds offered, each time the picker opens
            edit.findViewById(R.id.view_type).performClick();
            assertEquals("[学习辅导, 电脑维修, 设计制作, 跑腿代办]",
                    Arrays.toString(Ui.wheels().get(0).getDisplayedValues()));
            Ui.dialogButton("取消");
        }
        Ui.type(edit, R.id.name, "海报与展板设计");
        Ui.type(edit, R.id.price, "90");
        edit.findViewById(R.id.publish).performClick();
        assertTrue(Ui.texts(edit).toString(), AppDriver.waitFor(edit::isFinishing, 15000));
        // The row at the same position must carry the new name once the edit screen finishes.
        assertEquals("海报与展板设计", Ui.text(Ui.shownRow(mine, at), R.id.title));

        Ui.shownRow(mine, at).findViewById(R.id.sell).performClick();
        Ui.load();
        assertEquals("上架成功！", ShadowToast.getTextOfLatestToast());

        // stored: on sale again under the new name and price
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");
        Ui.clickText(main, "设计制作");
        Ui.load();
        ListView services = visibleList(main);
        // The 设计制作 page holds only the edited service, priced 90.
        assertEquals("[海报与展板设计]", names(services).toString());
        assertEquals(0, new BigDecimal("90").compareTo(((OmsSku) services.getAdapter().getItem(0)).getSaleUnitPrice()));
    }

    @Test
    public void myHelpRequestIsTakenDownAndDeleted() {
        Ui.login("13800000001", "123456");
        ListView mine = myList(Ui.openMine("我的技能"), 1);
        int at = names(mine).indexOf("求借线性代数教材");
        // The request is taken down first, since the delete button is used on the taken-down row,
        // behind a confirmation dialog.
        Ui.shownRow(mine, at).findViewById(R.id.sold_out).performClick();
        Ui.load();
        assertEquals("下架成功！", ShadowToast.getTextOfLatestToast());
        View row = Ui.shownRow(mine, at);
        assertEquals("已下架", Ui.text(row, R.id.oversell));
        row.findViewById(R.id.delete).performClick();
        assertTrue(Ui.dialogTexts().contains("删除后不可恢复，确定删除吗？"));
        Ui.dialogButton("删除");
        Ui.load();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // The same ListView must drop the row right after deletion.
        assertFalse(names(mine).contains("求借线性代数教材"));

        // A freshly opened 我的技能 and the square's help list both confirm the deletion was stored.
        assertFalse(names(myList(Ui.openMine("我的技能"), 1)).contains("求借线性代数教材"));
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");
        Ui.clickText(main, "去帮忙");
        Ui.load();
        assertFalse(names(visibleList(main)).contains("求借线性代数教材"));
    }

    // ---- rules ----

    @Test
    public void publishingNeedsARealNameAndACompleteForm() {
        Ui.login("13900000003", "123456");   // 王小红 has not confirmed her real name
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");
        main.findViewById(R.id.floating_button).performClick();
        Ui.clickText(main, "发布服务");
        assertTrue(Ui.dialogTexts().toString(), Ui.dialogTexts().contains("你还未实名认证，无法发布"));
        Ui.drainStarted();

        Ui.login("13800000001", "123456");
        main = Ui.main(4);
        Ui.tab(main, "技能");
        main.findViewById(R.id.floating_button).performClick();
        Ui.clickText(main, "发布服务");
        Activity service = Ui.follow();
        // The checks fire in turn. An empty form gets 请添加名称; a price of 0 gets 服务价格不能为0; a
        // complete form with no photo gets 请添加介绍图.
        service.findViewById(R.id.publish).performClick();
        assertTrue(Ui.shows(service, "请添加名称"));
        Ui.type(service, R.id.name, "Java 作业辅导");
        addText(service, R.id.view_description, "手把手讲解 Java 作业");
        addText(service, R.id.view_notice, "请带上电脑");
        addText(service, R.id.view_address, "图书馆二楼");
        Ui.type(service, R.id.price, "0");
        service.findViewById(R.id.publish).performClick();
        assertTrue(Ui.shows(service, "服务价格不能为0"));
        Ui.type(service, R.id.price, "25");
        pick(service, R.id.view_uom, 0);
        pick(service, R.id.view_type, 0);
        service.findViewById(R.id.publish).performClick();
        assertTrue(Ui.shows(service, "请添加介绍图"));

        // The help form refuses a reward of 0 with 赏金不能为0. A form with no expiry date then gets
        // 请选择日期.
        main.findViewById(R.id.floating_button).performClick();
        Ui.clickText(main, "发布求助");
        Activity help = Ui.follow();
        Ui.type(help, R.id.name, "求一份高数笔记");
        addText(help, R.id.view_description, "想借高数期末复习笔记");
        Ui.type(help, R.id.price, "0");
        help.findViewById(R.id.publish).performClick();
        assertTrue(Ui.shows(help, "赏金不能为0"));
        Ui.type(help, R.id.price, "15");
        addText(help, R.id.view_addr, "8号宿舍楼");
        pick(help, R.id.view_type, 0);
        help.findViewById(R.id.publish).performClick();
        assertTrue(Ui.shows(help, "请选择日期"));
        Ui.load();

        // None of the refused forms was stored, so 我的技能 still holds only the service and request
        // listed before.
        Activity mySkills = Ui.openMine("我的技能");
        assertEquals("[海报设计]", names(myList(mySkills, 0)).toString());
        assertEquals("[求借线性代数教材]", names(myList(mySkills, 1)).toString());
    }

    @Test
    public void myOwnServiceAndHelpRequestCannotBeTaken() {
        Ui.login("13800000001", "123456");
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");
        Ui.clickText(main, "设计制作");
        Ui.load();
        Ui.clickRow(visibleList(main), 0);
        Activity service = Ui.follow();
        // Ordering one's own service and helping one's own request are each refused by toast.
        service.findViewById(R.id.appointment).performClick();
        assertEquals("不能给自己接单！", ShadowToast.getTextOfLatestToast());

        Ui.clickText(main, "去帮忙");
        Ui.load();
        Ui.clickText(main, "学习求助");
        Ui.load();
        Ui.clickRow(visibleList(main), 0);
        Activity help = Ui.follow();
        help.findViewById(R.id.help_now).performClick();
        assertEquals("不能帮助自己！", ShadowToast.getTextOfLatestToast());
        Ui.idle(10);
        // getNextStartedActivity must return null, showing neither refusal started a screen.
        assertEquals(null, Shadows.shadowOf((Application) Ui.context()).getNextStartedActivity());
    }

    @Test
    public void aTakenDownServiceIsNotSoldAnOrderNeedsATimeAndAnEmptyCommentIsCaught() {
        // 李老师 takes 高数一对一辅导 off sale; the buyer reaches it again from an old order
        Ui.login("13800000002", "654321");
        // The seller's account takes its service off sale from its own 我的服务 list.
        ListView theirs = myList(Ui.openMine("我的技能"), 0);
        Ui.shownRow(theirs, names(theirs).indexOf("高数一对一辅导")).findViewById(R.id.sold_out).performClick();
        Ui.load();
        Ui.login("13800000001", "123456");
        Activity detail = openOrder("SO2018051000001");
        RecyclerView lines = detail.findViewById(R.id.rv_list);
        View line = Ui.rowWith(lines, "高数一对一辅导 数学系研究生，一对一讲解高数、线代，帮你理清思路。");
        // The buyer reaches the off-sale service through an old order's line: rl_sku opens the
        // service, appointment opens its confirm screen, and ordering there fails with 生成订单失败.
        Activity offSale = Ui.open(Ui.open(line.findViewById(R.id.rl_sku)), R.id.appointment);
        offSale.findViewById(R.id.appointment_now).performClick();
        assertTrue(Ui.shows(offSale, "生成订单失败，请稍后重试"));

        // An empty comment is refused by toast, and the comment screen must stay open.
        Activity comment = Ui.open(line.findViewById(R.id.tv_comment));
        comment.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        Ui.load();
        assertFalse(comment.isFinishing());

        Activity confirm = Ui.open(openService("电脑维修"), R.id.appointment);
        // Ordering without picking a time gets 请补全表单. The wallet stays at ￥200.00, the amount the
        // payment test draws 60.0 from.
        confirm.findViewById(R.id.appointment_now).performClick();
        assertTrue(Ui.shows(confirm, "请补全表单"));
        Ui.load();
        assertEquals("￥200.00", Ui.text(Ui.openMine("我的钱包"), R.id.balance));
    }

    // ---- helpers ----

    /** The purchase detail of one of my orders, opened from 我购买的. */
    private static Activity openOrder(String orderKey) {
        // The row is chosen by the Order whose key matches, so its position in 我购买的 does not
        // matter.
        Activity bought = Ui.openMine("我购买的");
        ListView orders = bought.findViewById(R.id.list_view);
        Ui.clickRow(orders, Ui.find(orders, Order.class, o -> orderKey.equals(o.getOrderKey())));
        return Ui.follow();
    }

    /** The first service of that kind on the skill square (the 技能 tab of the life bar), opened. */
    private static Activity openService(String kind) {
        // Opens row 0 of the kind's page, so the result depends on that kind's first listing.
        Main2Activity main = Ui.main(4);
        Ui.tab(main, "技能");
        Ui.clickText(main, kind);
        Ui.load();
        Ui.clickRow(visibleList(main), 0);
        return Ui.follow();
    }

    /** Picks the first time offered, orders and pays from the wallet; the pay screen. */
    private static Activity payNow(Activity confirm) {
        // The time dialog is confirmed with its default, because the order is refused without a
        // time.
        confirm.findViewById(R.id.view_time).performClick();
        Ui.dialogButton("确定");
        Activity pay = Ui.open(confirm, R.id.appointment_now);
        assertTrue(pay instanceof PayComponentActivity);
        pay.findViewById(R.id.btn_pay).performClick();   // the wallet is chosen first
        Ui.idle(10);
        // The six digits go in one key at a time through pressKeys.
        pressKeys(pay, "123456");
        Ui.load();
        return pay;
    }

    /** Presses the digits on the pay keyboard. */
    private static void pressKeys(Activity pay, String digits) {
        View keyboard = pay.findViewById(R.id.keyboard);
        // Each character is clicked as the keyboard key labelled with that same character.
        for (char c : digits.toCharArray()) {
            Ui.clickText(keyboard, String.valueOf(c));
        }
        Ui.idle(10);
    }

    /** Opens the screen's text step, types the text and goes back. */
    private static void addText(Activity screen, int row, String text) {
        // Every text row must open a SkillServiceAddTextActivity, and iv_left must finish it
        // before the caller goes on with the form.
        Activity step = Ui.open(screen, row);
        assertTrue(step instanceof SkillServiceAddTextActivity);
        Ui.type(step, R.id.edit_text, text);
        step.findViewById(R.id.iv_left).performClick();
        assertTrue(step.isFinishing());
    }

    /** Opens the row's picker, turns the wheel to the index and confirms. */
    private static void pick(Activity screen, int row, int index) {
        screen.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = Ui.find(picker.getWindow().getDecorView(), NumberPicker.class);
        // setValue works in the wheel's own range, so the index is added to getMinValue: index 1
        // on a wheel starting at 0 sets 1, and on one starting at 1 it sets 2.
        wheel.setValue(wheel.getMinValue() + index);
        Ui.dialogButton("确定");
    }

    /** The list of the page of 我的技能 (0 我的服务, 1 我的求助). */
    private static ListView myList(Activity mySkills, int page) {
        // The page is chosen by clicking its label. The fragment at the same index then supplies
        // the ListView.
        Ui.clickText(mySkills, page == 0 ? "我的服务" : "我的求助");
        Ui.load();
        ViewPager pager = mySkills.findViewById(R.id.view_pager);
        View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        return view.findViewById(R.id.list_view);
    }

    /** The list of the page shown in the skill square (the current page of each pager in turn). */
    private static ListView visibleList(Activity main) {
        // Starting from the window's decor view, each pager found is replaced by the view of its
        // current fragment until no pager is returned, so the outer and inner pagers of the square
        // lead to the innermost page.
        View page = main.getWindow().getDecorView();
        ViewPager pager;
        while ((pager = Ui.find(page, ViewPager.class)) != null) {
            page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        }
        return page.findViewById(R.id.list_view);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A missing adapter yields an empty list, and items that are not OmsSku are left out.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof OmsSku) {
                names.add(((OmsSku) item).getName());
            }
        }
        return names;
    }
}
