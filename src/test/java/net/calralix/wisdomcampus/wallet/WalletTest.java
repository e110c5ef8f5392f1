/*
 * Robolectric tests that drive the wallet screens opened from the Me page through the shared
 * AppDriver helpers, then check what each screen shows, what toasts and dialogs say, and what a
 * freshly reopened screen reports afterwards. Each test logs in as a seeded user, clicks or types
 * into real views, and lets queued work run through settle, idle or load before it asserts. New
 * screens are reached by follow(), which returns the activity the previous click started, so
 * clicks and follows must alternate in that order. The private helpers at the end wrap these
 * steps, and every test builds on them.
 */
package net.calralix.wisdomcampus.wallet;

import static net.calralix.wisdomcampus.AppDriver.clickInDialog;
import static net.calralix.wisdomcampus.AppDriver.clickText;
import static net.calralix.wisdomcampus.AppDriver.dialog;
import static net.calralix.wisdomcampus.AppDriver.dialogTexts;
import static net.calralix.wisdomcampus.AppDriver.drainStarted;
import static net.calralix.wisdomcampus.AppDriver.follow;
import static net.calralix.wisdomcampus.AppDriver.idle;
import static net.calralix.wisdomcampus.AppDriver.layout;
import static net.calralix.wisdomcampus.AppDriver.load;
import static net.calralix.wisdomcampus.AppDriver.openMine;
import static net.calralix.wisdomcampus.AppDriver.wheels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import net.calralix.wisdomcampus.AppDriver;
import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.activity.MyWalletActivity;
import net.calralix.wisdomcampus.activity.MyWalletConfirmPwdActivity;
import net.calralix.wisdomcampus.activity.MyWalletDetailActivity;
import net.calralix.wisdomcampus.activity.MyWalletItemDetailActivity;
import net.calralix.wisdomcampus.activity.MyWalletPasswordActivity;
import net.calralix.wisdomcampus.activity.MyWalletRechargeActivity;
import net.calralix.wisdomcampus.activity.MyWalletSetPwdActivity;
import net.calralix.wisdomcampus.activity.MyWalletWithdrawActivity;
import net.calralix.wisdomcampus.activity.SettingsUpdateWalletPwdActivity;
import net.calralix.wisdomcampus.model.skill.Order;
import net.calralix.wisdomcampus.pay.PayComponentActivity;
import net.calralix.wisdomcampus.wallet.activity.WalletAccountAddActivity;
import net.calralix.wisdomcampus.wallet.activity.WalletAccountSettingsActivity;
import net.calralix.wisdomcampus.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The wallet from the Me page, its password, recharge, withdrawal, accounts, and paying an order. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Runs before every test so each one begins from the same server and service state, whatever
     * an earlier test changed.
     */
    @Before
    public void setUp() {
        AppDriver.startServer();
        AppDriver.runStartedServices();
        AppDriver.settle();
    }

    /**
     * payByWechat raises the WeChat support level the SDK reports, so it is set back to 0 here.
     * Otherwise a later recharge test would not get the "update WeChat" message it expects.
     */
    @After
    public void tearDown() {
        WXAPIFactory.setTestAppSupportAPI(0);
    }

    // ---- jobs ----

    @Test
    public void theWalletShowsTheBalanceTheTransactionsAndOneTransactionsDetail() {
        // This user's seeded wallet holds 200.00, with one expense row and one income row.
        login("13800000001", "123456");
        Activity wallet = openMine("我的钱包");
        assertTrue(wallet instanceof MyWalletActivity);
        assertEquals("￥200.00", text(wallet, R.id.balance));

        // The detail list fills in asynchronously, so load() runs before the rows are read.
        Activity detail = click(wallet, R.id.detail);
        assertTrue(detail instanceof MyWalletDetailActivity);
        load();
        List<String> rows = AppDriver.visibleTexts(detail);
        assertTrue(rows.toString(), rows.contains("支出") && rows.contains("-100.00")
                && rows.contains("收入") && rows.contains("+300.00"));

        RecyclerView list = detail.findViewById(R.id.recycler_view);
        // Row 0 is the expense row, so its detail screen shows the 100.00 amount and the 200.00
        // balance left after it.
        Activity item = clickRow(list, 0);
        assertTrue(item instanceof MyWalletItemDetailActivity);
        assertEquals("支出", text(item, R.id.tv_type));
        assertEquals("100.00", text(item, R.id.tv_amount));
        assertEquals("O201709050001", text(item, R.id.tv_no));
        assertEquals("200.00", text(item, R.id.tv_balance));
    }

    @Test
    public void aNewWalletGetsItsPasswordSetConfirmedAndChanged() {
        login("13800000002", "654321");   // 李老师 has no wallet yet
        // With no wallet yet, the wallet screen finishes itself at once and starts the
        // set-password screen, which follow() then picks up.
        assertTrue(openMine("我的钱包").isFinishing());
        Activity setPwd = follow();
        assertTrue(setPwd instanceof MyWalletSetPwdActivity);
        typePassword(setPwd, "135790");
        // The same six digits have to be typed on both the set and confirm screens, or the confirm
        // step fails with a mismatch.
        Activity confirm = click(setPwd, R.id.tv_right);
        assertTrue(confirm instanceof MyWalletConfirmPwdActivity);
        typePassword(confirm, "135790");
        Activity wallet = click(confirm, R.id.tv_right);
        assertTrue(wallet instanceof MyWalletActivity);
        assertEquals("钱包初始化成功！", ShadowToast.getTextOfLatestToast());
        // A new wallet starts at zero, and the balance is only read after the queued refresh has
        // run.
        AppDriver.settle();
        assertEquals("￥0.00", text(wallet, R.id.balance));

        Activity update = openSettingsUpdateWalletPwd();
        // Each change needs a freshly opened update screen. The result text on the old screen
        // would otherwise still show the earlier outcome.
        changePassword(update, "135790", "246802", "246802");
        assertTrue(AppDriver.visibleTexts(update).contains("修改成功"));

        // the old password no longer passes
        update = openSettingsUpdateWalletPwd();
        changePassword(update, "135790", "111222", "111222");
        // The server checks the original password against the one stored by the previous change.
        assertTrue(AppDriver.visibleTexts(update).contains("原始密码错误"));
        update = openSettingsUpdateWalletPwd();
        changePassword(update, "246802", "111222", "111222");
        assertTrue(AppDriver.visibleTexts(update).contains("修改成功"));
    }

    @Test
    public void rechargeThroughAlipayOrWechatEndsUnpaidAndSaysSo() {
        login("13800000001", "123456");
        Activity wallet = openMine("我的钱包");
        Activity recharge = click(wallet, R.id.recharge);
        assertTrue(recharge instanceof MyWalletRechargeActivity);

        // No payment method is clicked first, so the Alipay default handles this recharge.
        type(recharge, R.id.amount, "50");
        recharge.findViewById(R.id.recharge).performClick();   // Alipay is chosen first
        // The Alipay attempt finishes off the main flow, so the test polls for up to 10000 ms for
        // the failure text instead of relying on a single settle.
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(recharge).contains("充值失败"), 10000));

        // WeChat is chosen while tearDown's support level of 0 is still in effect, so the app asks
        // for an update instead of starting a payment.
        recharge.findViewById(R.id.view_wx).performClick();
        recharge.findViewById(R.id.recharge).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(recharge).contains("请将微信客户端更新到最新版！"));

        // Neither attempt charged anything, so a newly opened wallet still shows the full 200.00.
        assertEquals("￥200.00", text(openMine("我的钱包"), R.id.balance));
    }

    @Test
    public void aWechatRechargeGetsWechatsAnswerAndLeavesTheBalance() {
        login("13800000001", "123456");
        Activity recharge = click(openMine("我的钱包"), R.id.recharge);
        type(recharge, R.id.amount, "12.3");
        payByWechat(recharge, R.id.view_wx, R.id.recharge);
        // The text list is passed as the assertion message so a failure shows what the screen
        // actually displayed.
        assertTrue(AppDriver.visibleTexts(recharge).toString(), AppDriver.visibleTexts(recharge).contains("取消充值"));
        assertEquals("￥200.00", text(openMine("我的钱包"), R.id.balance));
    }

    @Test
    public void withdrawingToASavedAccountTakesTheAmountOutOfTheBalance() {
        login("13800000001", "123456");
        Activity wallet = openMine("我的钱包");
        Activity withdraw = click(wallet, R.id.withdraw);
        assertTrue(withdraw instanceof MyWalletWithdrawActivity);
        // The withdrawable amount, 180.00, is lower than the 200.00 balance. The rules test relies
        // on this limit when it tries 180.01.
        assertTrue(text(withdraw, R.id.balance), text(withdraw, R.id.balance).contains("可提现:￥180.00"));

        Activity accounts = click(withdraw, R.id.account);
        assertTrue(accounts instanceof WalletAccountSettingsActivity);
        RecyclerView list = accounts.findViewById(R.id.recycler_view);
        layout(list);
        // Picking a row on the account list sends the choice back to the withdraw screen. idle
        // lets that result arrive before the account text is read.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(10);
        assertEquals("xiaoming@alipay.example", text(withdraw, R.id.account));

        type(withdraw, R.id.amount, "50");
        withdraw.findViewById(R.id.withdraw).performClick();
        AppDriver.settle();
        // For a 50 withdrawal the dialog reports 49.50 received, 0.50 less than requested, yet the
        // balance still drops by the full 50 (200.00 − 50 = 150.00).
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("实际到账金额：￥49.50"));
        clickInDialog("提现");
        AppDriver.settle();
        AppDriver.settle();
        // All three balance checks cover different screens: the withdraw screen itself, the wallet
        // screen left open underneath, and a newly opened wallet read from stored data.
        assertEquals("余额：￥150.00", text(withdraw, R.id.balance));
        assertEquals("￥150.00", text(wallet, R.id.balance));
        assertEquals("￥150.00", text(openMine("我的钱包"), R.id.balance));
    }

    @Test
    public void aWithdrawalAccountIsAddedMadeDefaultAndTheOldOneDeleted() {
        login("13800000001", "123456");
        Activity withdraw = click(openMine("我的钱包"), R.id.withdraw);
        Activity accounts = click(withdraw, R.id.account);
        Activity add = click(accounts, R.id.tv_save);
        assertTrue(add instanceof WalletAccountAddActivity);

        add.findViewById(R.id.rl_type).performClick();
        // Wheel value 1 picks the second account type, which the confirm button then writes into
        // the type field.
        wheels(dialog().getWindow().getDecorView()).get(0).setValue(1);
        clickInDialog("确定");
        assertEquals("微信钱包", text(add, R.id.tv_type_value));
        type(add, R.id.et_account, "xiaoming_wx");
        type(add, R.id.et_name_value, "张小明");
        type(add, R.id.et_id_value, "620102199905010011");
        add.findViewById(R.id.tv_save).performClick();
        AppDriver.settle();
        assertTrue(add.isFinishing());

        RecyclerView list = accounts.findViewById(R.id.recycler_view);
        layout(list);
        // The new account is listed first and is not yet the default, so two rows show once the
        // seeded account is counted.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("xiaoming_wx", rowText(list, 0, R.id.tv_account_no));
        assertEquals("设为默认", rowText(list, 0, R.id.tv_default));

        // tap is used instead of performClick because the default and delete controls react to the
        // list's touch handling.
        tap(list, rowView(list, 0, R.id.view_default));
        AppDriver.settle();
        layout(list);
        assertEquals("默认账号", rowText(list, 0, R.id.tv_default));
        // Making row 0 the default moves the other row back to "set as default", so at most one
        // row holds the default label.
        assertEquals("设为默认", rowText(list, 1, R.id.tv_default));

        // Row 1 is now the old, non-default account, and it is only removed once the dialog's
        // delete button is pressed.
        tap(list, rowView(list, 1, R.id.view_delete));
        clickInDialog("删除");
        AppDriver.settle();
        assertEquals(1, list.getAdapter().getItemCount());

        // as stored: one account, the new default one
        RecyclerView stored = click(withdraw, R.id.account).findViewById(R.id.recycler_view);
        AppDriver.settle();
        layout(stored);
        assertEquals(1, stored.getAdapter().getItemCount());
        assertEquals("xiaoming_wx", rowText(stored, 0, R.id.tv_account_no));
        assertEquals("默认账号", rowText(stored, 0, R.id.tv_default));
    }

    @Test
    public void anOrderIsPaidFromTheWalletWithThePayPassword() {
        login("13800000001", "123456");
        Activity orders = openMine("我购买的");
        // payButton asserts the row's pay button is visible before clicking it, so the order has
        // to be unpaid when the test starts.
        Activity pay = payButton(orders, "OC2018060100001");
        assertTrue(pay instanceof PayComponentActivity);
        assertTrue(AppDriver.visibleTexts(pay).contains("钱包余额：￥200.00"));
        // The wallet is the default method, so clicking pay brings up the password keyboard. idle
        // lets it appear before keys are pressed.
        pay.findViewById(R.id.btn_pay).performClick();   // the wallet is chosen first
        idle(10);
        pressKeys(pay, "123456");
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(pay).contains("支付成功"));
        // The success text must reach both the pay screen and the purchase list behind it.
        assertTrue(AppDriver.visibleTexts(orders).contains("支付成功"));

        // stored: the order is paid, the payer debited
        Activity again = openMine("我购买的");
        // A paid order's row hides its pay button, and the 18.00 payment leaves 200.00 − 18.00 =
        // 182.00.
        assertEquals(View.GONE, row(again, "OC2018060100001").findViewById(R.id.pay).getVisibility());
        assertEquals("￥182.00", text(openMine("我的钱包"), R.id.balance));
    }

    @Test
    public void thePayPasswordStepOutlivesARotation() {
        login("13800000001", "123456");
        Activity pay = payButton(openMine("我购买的"), "OC2018060100001");
        pay.findViewById(R.id.btn_pay).performClick();   // the wallet is chosen first
        idle(10);
        // The shadow's private controller field gives the ActivityController. recreate() tears the
        // screen down and rebuilds it the way a configuration change would.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(pay), "controller");
        Activity rotated = screen.recreate().get();
        // Keys go to the rebuilt instance, so this passes only if the password step comes back
        // after recreation.
        pressKeys(rotated, "123456");
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(rotated).contains("支付成功"));
    }

    @Test
    public void anOrderPaidByWechatGetsWechatsAnswerAndStaysUnpaid() {
        login("13800000001", "123456");
        Activity pay = payButton(openMine("我购买的"), "OC2018060100001");
        // The order's own WeChat view and pay button are used here, not the recharge screen's ids.
        payByWechat(pay, R.id.pay_view_wx, R.id.btn_pay);
        assertTrue(AppDriver.visibleTexts(pay).toString(), AppDriver.visibleTexts(pay).contains("支付失败"));
        // A WeChat answer leaves the order unpaid, so its pay button stays visible on a reopened
        // list.
        assertEquals(View.VISIBLE, row(openMine("我购买的"), "OC2018060100001").findViewById(R.id.pay).getVisibility());
    }

    // ---- rules ----

    @Test
    public void setAndChangePasswordRulesGiveTheAppsMessages() {
        login("13800000002", "654321");
        // no wallet yet: nothing to change, the wallet is set up first
        openSettingsUpdateWalletPwd();
        // Opening the change screen without a wallet shows a dialog that offers to set one up
        // first.
        assertTrue(dialogTexts().contains("需要先初始化钱包"));
        clickInDialog("初始化");
        AppDriver.settle();
        assertTrue(follow() instanceof MyWalletPasswordActivity);
        load();
        Activity setPwd = follow();
        assertTrue(setPwd instanceof MyWalletSetPwdActivity);

        // Four digits are too short, so the toast appears and no new screen starts.
        typePassword(setPwd, "1357");
        setPwd.findViewById(R.id.tv_right).performClick();
        assertEquals("密码格式不对！", ShadowToast.getTextOfLatestToast());
        typePassword(setPwd, "135790");
        Activity confirm = click(setPwd, R.id.tv_right);
        typePassword(confirm, "135791");
        confirm.findViewById(R.id.tv_right).performClick();
        // A mismatched confirmation is reported in the confirm screen's text view, not in a toast.
        assertEquals("密码不一致", text(confirm, R.id.text));

        // changing: checked on the screen before any request
        login("13800000001", "123456");
        Activity update = openSettingsUpdateWalletPwd();
        // The same update screen is reused for each case. Empty, too short, mismatched and
        // unchanged inputs are each rejected with their own message.
        changePassword(update, "", "246802", "246802");
        assertTrue(AppDriver.visibleTexts(update).contains("密码不能为空"));
        changePassword(update, "123456", "2468", "2468");
        assertTrue(AppDriver.visibleTexts(update).contains("密码只能是6位数字"));
        changePassword(update, "123456", "246802", "246803");
        assertTrue(AppDriver.visibleTexts(update).contains("两次输入密码不一致"));
        changePassword(update, "123456", "123456", "123456");
        assertTrue(AppDriver.visibleTexts(update).contains("密码一致，无需修改"));
    }

    @Test
    public void withdrawAndRechargeAmountRulesGiveTheAppsMessages() {
        login("13800000001", "123456");
        Activity wallet = openMine("我的钱包");
        Activity withdraw = click(wallet, R.id.withdraw);
        // Withdrawing with no account chosen is refused before the amount is checked.
        withdraw.findViewById(R.id.withdraw).performClick();
        assertTrue(AppDriver.visibleTexts(withdraw).contains("请选择收款账户"));

        RecyclerView list = click(withdraw, R.id.account).findViewById(R.id.recycler_view);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(10);
        withdraw.findViewById(R.id.withdraw).performClick();
        assertTrue(AppDriver.visibleTexts(withdraw).contains("填写提现金额"));
        // 180.01 is 0.01 over the limit shown earlier, which triggers the insufficient-balance
        // message.
        type(withdraw, R.id.amount, "180.01");   // more than the 180.00 that may be withdrawn
        withdraw.findViewById(R.id.withdraw).performClick();
        assertTrue(AppDriver.visibleTexts(withdraw).contains("钱包可用余额不足"));
        // 0.5 is within the balance but below the minimum of 1.
        type(withdraw, R.id.amount, "0.5");
        withdraw.findViewById(R.id.withdraw).performClick();
        assertTrue(AppDriver.visibleTexts(withdraw).contains("最少提现1元"));

        Activity recharge = click(wallet, R.id.recharge);
        // An empty amount is rejected on the screen with a toast-style message before any request
        // is sent.
        recharge.findViewById(R.id.recharge).performClick();
        assertTrue(AppDriver.visibleTexts(recharge).contains("请输入充值金额！"));
        type(recharge, R.id.amount, "0");   // refused by the server before any payment starts
        recharge.findViewById(R.id.recharge).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.visibleTexts(recharge).contains("支付错误，请稍后重试"));
        assertEquals("￥200.00", text(openMine("我的钱包"), R.id.balance));
    }

    @Test
    public void aWrongPayPasswordAndAShortBalanceEachStopThePayment() {
        login("13800000001", "123456");
        Activity pay = payButton(openMine("我购买的"), "OC2018060100001");
        pay.findViewById(R.id.btn_pay).performClick();
        idle(10);
        // A wrong six-digit password shows a toast and empties the grid, and the order stays
        // unpaid.
        pressKeys(pay, "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((GridPasswordView) pay.findViewById(R.id.pswView)).getPassWord());   // cleared for another try
        AppDriver.settle();
        assertEquals(View.VISIBLE, row(openMine("我购买的"), "OC2018060100001").findViewById(R.id.pay).getVisibility());

        // 王小红 holds 5.00 and owes 35.0
        login("13900000003", "123456");
        Activity shortPay = payButton(openMine("我购买的"), "WP2018061000001");
        assertTrue(AppDriver.visibleTexts(shortPay).contains("钱包余额：￥5.00"));
        // With the balance short, the keyboard is never added, so findViewById returns null.
        shortPay.findViewById(R.id.btn_pay).performClick();
        idle(10);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shortPay.findViewById(R.id.keyboard));
        assertEquals(View.VISIBLE, row(openMine("我购买的"), "WP2018061000001").findViewById(R.id.pay).getVisibility());
        assertEquals("￥5.00", text(openMine("我的钱包"), R.id.balance));
    }

    // ---- helpers ----

    private static void login(String mobile, String password) {
        // The test fails at once if login reports false. drainStarted then runs before any screen
        // is opened, so the following follow() calls return screens the test started itself.
        assertTrue(AppDriver.login(mobile, password));
        drainStarted();
    }

    /**
     * Asserts the type so a wrong screen fails right here and not later at a missing view id.
     */
    private static Activity openSettingsUpdateWalletPwd() {
        Activity settings = openMine("设置");
        Activity update = click(settings, R.id.update_wallet_pwd);
        assertTrue(update instanceof SettingsUpdateWalletPwdActivity);
        return update;
    }

    /**
     * Sets all three fields, including empty ones, so values typed by an earlier call on the same
     * screen are overwritten. It then settles twice before the caller reads the result text.
     */
    private static void changePassword(Activity update, String old, String pwd, String confirm) {
        type(update, R.id.origin_pwd, old);
        type(update, R.id.new_pwd, pwd);
        type(update, R.id.confirm_pwd, confirm);
        update.findViewById(R.id.update).performClick();
        AppDriver.settle();
        AppDriver.settle();
    }

    /** The purchase list's row of the order. */
    private static View row(Activity orders, String orderKey) {
        // getView is called with a null convertView, so a new row is built from the adapter's data
        // without any on-screen layout. Non-Order items are skipped. If no key matches, the test
        // fails with an AssertionError naming the order.
        ListView list = orders.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Order && orderKey.equals(((Order) item).getOrderKey())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no order " + orderKey);
    }

    /**
     * Settles before following because the pay screen is started after the click's queued work
     * runs.
     */
    private static Activity payButton(Activity orders, String orderKey) {
        View pay = row(orders, orderKey).findViewById(R.id.pay);
        assertEquals(View.VISIBLE, pay.getVisibility());
        pay.performClick();
        AppDriver.settle();
        return follow();
    }

    /** Pays by WeChat (installed) on the screen; WeChat's answer comes back through the app's entry screen. */
    private static void payByWechat(Activity screen, int wechat, int pay) {
        // Raising the support level to PAY_SUPPORTED_SDK_INT lets the app go ahead with a WeChat
        // payment rather than asking for an update.
        WXAPIFactory.setTestAppSupportAPI(Build.PAY_SUPPORTED_SDK_INT);
        screen.findViewById(wechat).performClick();
        screen.findViewById(pay).performClick();
        AppDriver.settle();
        // Waits up to 10000 ms for the entry screen, then idles so the answer it carries reaches
        // the paying screen.
        assertTrue(AppDriver.followStarted(10000) instanceof WXPayEntryActivity);
        idle(10);
    }

    /** Presses the digits on the pay keyboard. */
    private static void pressKeys(Activity pay, String digits) {
        // Each character is clicked by its label on the keyboard view, and idle runs once after
        // the last digit.
        View keyboard = pay.findViewById(R.id.keyboard);
        for (char c : digits.toCharArray()) {
            clickText(keyboard, String.valueOf(c));
        }
        idle(10);
    }

    /**
     * Sets the whole password at once rather than pressing keys. The screen's own check runs only
     * when its confirm button is clicked.
     */
    private static void typePassword(Activity activity, String password) {
        ((GridPasswordView) activity.findViewById(R.id.pswView)).setPassword(password);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Assumes the id belongs to a TextView or a subclass, and fails with a cast error otherwise.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and launches the activity the app starts from it. */
    private static Activity click(Activity activity, int id) {
        // Settles before follow() so the activity started by the click's queued work is there to
        // be returned.
        activity.findViewById(id).performClick();
        AppDriver.settle();
        return follow();
    }

    /**
     * layout must run first: before layout, findViewHolderForAdapterPosition returns null and the
     * click would throw.
     */
    private static Activity clickRow(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return follow();
    }

    /**
     * The row has to be laid out already, since there is no holder for the position otherwise.
     */
    private static View rowView(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) rowView(list, position, id)).getText().toString();
    }

    /** A finger tap on the child view, as the list's touch listener sees it. */
    private static void tap(RecyclerView list, View child) {
        // The child's rectangle is converted into the list's coordinates so the events land on the
        // child's centre as the list sees it.
        android.graphics.Rect rect = new android.graphics.Rect();
        child.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(child, rect);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0);
        // The up event is 50 ms after the down at the same point, which is read as a tap rather
        // than a drag or a long press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        idle(10);
    }
}
