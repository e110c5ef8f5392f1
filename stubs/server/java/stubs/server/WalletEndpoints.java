// Part of the server stand-in: the wallet endpoints of the oms back end — creating a wallet with its
// pay password, changing the password, recharge (answered with an Alipay / WeChat payment request
// that the stand-in SDKs never pay), withdrawal accounts, withdrawing to one of them, and paying an
// order from the wallet.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Wallet rows: id, userId, type, password (md5 of the pay password), amount (the balance),
 * blockedAmount, notDueAmount, withDrawRate. What can be withdrawn is amount less blockedAmount and
 * notDueAmount. WalletTransaction rows: walletId, type (0 income, 1 expense, 2 blocked, 3 unblocked),
 * amount, accountAmount (the balance after it), sourceOrderKey, addTime. WalletDrawingAccount rows:
 * walletId, accountType (244 Alipay, 245 WeChat), accountNo, accountName, accountId, addUser,
 * defaultStatus (1: the default one). Orders are paid while their status is 237 and become 239.
 */
final class WalletEndpoints {

    static final int PAY_ALIPAY = 244;
    static final int PAY_WX = 245;
    static final int PAY_WALLET = 246;
    static final int ORDER_UNPAID = 237;
    static final int ORDER_PAID = 239;
    static final int TRANSACTION_EXPENSE = 1;
    /** Rate charged on a withdrawal, given to wallets made here. */
    static final BigDecimal DEFAULT_WITHDRAW_RATE = new BigDecimal("0.01");

    private static final AtomicLong KEYS = new AtomicLong();

    private WalletEndpoints() {
    }

    static void register(Routes r) {
        // MyWalletConfirmPwdActivity
        r.add(Routes.OMS, "zhxyoms/wallet/create", WalletEndpoints::create);
        // SettingsUpdateWalletPwdActivity
        r.add(Routes.OMS, "zhxyoms/wallet/password/update", WalletEndpoints::updatePassword);
        // MyWalletRechargeActivity
        r.add(Routes.OMS, "zhxyoms/wallet/topUp", WalletEndpoints::topUp);
        // MyWalletWithdrawActivity
        r.add(Routes.OMS, "zhxyoms/wallet/withdraw/getData", WalletEndpoints::withdrawData);
        r.add(Routes.OMS, "zhxyoms/wallet/withdraw/getReceivedAmount", WalletEndpoints::receivedAmount);
        r.add(Routes.OMS, "zhxyoms/wallet/withdraw", WalletEndpoints::withdraw);
        // WalletAccountAddActivity, WalletAccountSettingsActivity
        r.add(Routes.OMS, "zhxyoms/wallet/drawingAccount/add", WalletEndpoints::addAccount);
        r.add(Routes.OMS, "zhxyoms/wallet/drawingAccount/default", WalletEndpoints::defaultAccount);
        r.add(Routes.OMS, "zhxyoms/wallet/drawingAccount/delete", WalletEndpoints::deleteAccount);
        // PayResultFragment, PayActivity, utils.pay.PayAdapter
        r.add(Routes.OMS, "zhxyoms/orders/skuService/pay", WalletEndpoints::payOrder);
    }

    // ---- wallet and password ----

    /** params {"userId":…,"type":251,"password":md5} → ReturnMsg; a user has one wallet. */
    static Reply create(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return msg(false, "登录已失效");
        }
        if (p == null || !userId.equals(Auth.str(p, "userId"))) {
            return msg(false, "无权操作");
        }
        String password = Auth.str(p, "password");
        if (!isMd5(password)) {
            return msg(false, "密码格式错误");
        }
        Store store = Store.get();
        synchronized (store) {
            if (walletOf(userId) != null) {
                return msg(false, "钱包已存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("userId", userId);
            row.add("type", p.get("type"));
            row.addProperty("password", password.toLowerCase());
            row.addProperty("amount", money(BigDecimal.ZERO));
            row.addProperty("blockedAmount", money(BigDecimal.ZERO));
            row.addProperty("notDueAmount", money(BigDecimal.ZERO));
            row.addProperty("withDrawRate", DEFAULT_WITHDRAW_RATE);
            JsonObject stored = store.insert("Wallet", row);
            return Reply.msg(true, "钱包创建成功", stored.get("id").getAsString());
        }
    }

    /** params {"id":walletId,"password":md5} → ReturnMsg; only the wallet's owner may change it. */
    static Reply updatePassword(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return msg(false, "登录已失效");
        }
        String password = Auth.str(p, "password");
        if (!isMd5(password)) {
            return msg(false, "密码格式错误");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject wallet = p == null ? null : store.find("Wallet", p.get("id"));
            if (wallet == null) {
                return msg(false, "钱包不存在");
            }
            if (!userId.equals(Store.key(wallet.get("userId")))) {
                return msg(false, "无权操作");
            }
            wallet.addProperty("password", password.toLowerCase());
            wallet.addProperty("editTime", Store.now());
            return msg(true, "修改成功");
        }
    }

    // ---- recharge ----

    /**
     * params {"storerCode":{"id":…},"prices":n,"payment":244|245,…} → ReturnMsg whose data is the
     * Alipay order string or the WeChat ClientRequestModel JSON. Nothing is credited: only a paid
     * answer from the payment service would, and the stand-in SDKs answer unpaid.
     */
    static Reply topUp(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return msg(false, "登录已失效");
        }
        if (p == null || !userId.equals(Store.key(p.get("storerCode")))) {
            return msg(false, "无权操作");
        }
        BigDecimal amount = decimal(p.get("prices"));
        if (amount == null || amount.signum() <= 0) {
            return msg(false, "充值金额错误");
        }
        if (walletOf(userId) == null) {
            return msg(false, "钱包不存在");
        }
        int payment = intOf(p.get("payment"));
        String key = newKey("R");
        if (payment == PAY_ALIPAY) {
            return Reply.msg(true, "下单成功", alipayOrder(key, amount, "钱包充值"));
        }
        if (payment == PAY_WX) {
            return Reply.msg(true, "下单成功", wxRequest(key));
        }
        return msg(false, "支付方式错误");
    }

    // ---- withdraw ----

    /** params {"id":walletId} → ReturnModel&lt;AccountData&gt;. */
    static Reply withdrawData(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject wallet = p == null ? null : store.find("Wallet", p.get("id"));
            if (wallet == null) {
                return model(false, "钱包不存在", null);
            }
            if (!userId.equals(Store.key(wallet.get("userId")))) {
                return model(false, "无权操作", null);
            }
            JsonObject data = new JsonObject();
            data.add("walletId", wallet.get("id"));
            data.addProperty("amount", money(amountOf(wallet, "amount")));
            data.addProperty("blockedAmount", money(amountOf(wallet, "blockedAmount")));
            data.addProperty("notDueAmount", money(amountOf(wallet, "notDueAmount")));
            data.addProperty("withDrawRate", rateOf(wallet));
            data.addProperty("withDrawAmount", money(withdrawable(wallet)));
            return model(true, "查询成功", data);
        }
    }

    /** params {"withDrawAmount":"n","withDrawRate":r} → ReturnModel&lt;BigDecimal&gt;: n less n×r. */
    static Reply receivedAmount(Req req) {
        JsonObject p = req.params();
        if (caller(req) == null) {
            return model(false, "登录已失效", null);
        }
        BigDecimal amount = p == null ? null : decimal(p.get("withDrawAmount"));
        BigDecimal rate = p == null ? null : decimal(p.get("withDrawRate"));
        if (amount == null || amount.signum() <= 0 || rate == null || rate.signum() < 0) {
            return model(false, "金额错误", null);
        }
        return model(true, "查询成功", new JsonPrimitive(money(received(amount, rate))));
    }

    /**
     * params {"storerCode":{"id":…},"remark":accountNo,"prices":n,"payPrice":…,…} → ReturnMsg.
     * Takes n out of the wallet's balance to one of the wallet's saved accounts and records it.
     */
    static Reply withdraw(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return msg(false, "登录已失效");
        }
        if (p == null || !userId.equals(Store.key(p.get("storerCode")))) {
            return msg(false, "无权操作");
        }
        BigDecimal amount = decimal(p.get("prices"));
        if (amount == null || amount.compareTo(BigDecimal.ONE) < 0) {
            return msg(false, "最少提现1元");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject wallet = walletOf(userId);
            if (wallet == null) {
                return msg(false, "钱包不存在");
            }
            String accountNo = Auth.str(p, "remark");
            boolean saved = false;
            for (JsonObject account : store.findBy("WalletDrawingAccount", "walletId", wallet.get("id"))) {
                saved |= accountNo != null && accountNo.equals(Auth.str(account, "accountNo"));
            }
            if (!saved) {
                return msg(false, "提现账户不存在");
            }
            if (amount.compareTo(withdrawable(wallet)) > 0) {
                return msg(false, "可提现余额不足");
            }
            String key = newKey("W");
            BigDecimal balance = debit(store, wallet, amount, key);
            return msg(true, "提现成功，余额：" + money(balance));
        }
    }

    // ---- withdrawal accounts ----

    /** params {"walletId","accountType","accountNo","accountName","accountId","addUser"} → ReturnModel&lt;account&gt;. */
    static Reply addAccount(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject wallet = p == null ? null : store.find("Wallet", p.get("walletId"));
            if (wallet == null) {
                return model(false, "钱包不存在", null);
            }
            if (!userId.equals(Store.key(wallet.get("userId")))) {
                return model(false, "无权操作", null);
            }
            int type = intOf(p.get("accountType"));
            if (type != PAY_ALIPAY && type != PAY_WX) {
                return model(false, "请选择账号类型", null);
            }
            String accountNo = Auth.str(p, "accountNo");
            if (isBlank(accountNo) || isBlank(Auth.str(p, "accountName")) || isBlank(Auth.str(p, "accountId"))) {
                return model(false, "请填写完整的账号信息", null);
            }
            List<JsonObject> accounts = store.findBy("WalletDrawingAccount", "walletId", wallet.get("id"));
            for (JsonObject account : accounts) {
                if (accountNo.equals(Auth.str(account, "accountNo"))) {
                    return model(false, "该账号已添加", null);
                }
            }
            JsonObject row = new JsonObject();
            row.add("walletId", wallet.get("id"));
            row.addProperty("accountType", type);
            row.addProperty("accountNo", accountNo);
            row.addProperty("accountName", Auth.str(p, "accountName"));
            row.addProperty("accountId", Auth.str(p, "accountId"));
            row.addProperty("addUser", userId);
            row.addProperty("defaultStatus", accounts.isEmpty() ? 1 : 0);
            JsonObject stored = store.insert("WalletDrawingAccount", row);
            return model(true, "添加成功", stored.deepCopy());
        }
    }

    /** params {"id":accountId} → ReturnModel; that account becomes the wallet's only default one. */
    static Reply defaultAccount(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject account = ownAccount(store, userId, p);
            if (account == null) {
                return model(false, "账号不存在", null);
            }
            for (JsonObject other : store.findBy("WalletDrawingAccount", "walletId", account.get("walletId"))) {
                other.addProperty("defaultStatus", other == account ? 1 : 0);
            }
            return model(true, "设置成功", null);
        }
    }

    /** params {"id":accountId} → ReturnModel; the default account stays. */
    static Reply deleteAccount(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return model(false, "登录已失效", null);
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject account = ownAccount(store, userId, p);
            if (account == null) {
                return model(false, "账号不存在", null);
            }
            if (intOf(account.get("defaultStatus")) == 1) {
                return model(false, "默认账号无法删除", null);
            }
            store.delete("WalletDrawingAccount", Collections.singletonList(Store.key(account.get("id"))));
            return model(true, "删除成功", null);
        }
    }

    // ---- paying an order ----

    /**
     * params {"orderKey":…,"payType":244|245|246} → ReturnMsg. The caller must be the order's
     * purchaser and the order unpaid (237). 246 pays from the caller's wallet: a short balance is
     * refused, else the wallet is debited, the expense recorded and the order (with its sub-orders)
     * marked paid (239). 244 / 245 answer the Alipay order string / WeChat request; the order stays
     * unpaid. (The pay password is checked by the app against the wallet's md5 before it calls.)
     */
    static Reply payOrder(Req req) {
        JsonObject p = req.params();
        String userId = caller(req);
        if (userId == null) {
            return msg(false, "登录已失效");
        }
        String orderKey = Auth.str(p, "orderKey");
        int payType = p == null ? 0 : intOf(p.get("payType"));
        Store store = Store.get();
        synchronized (store) {
            List<JsonObject> rows = orderKey == null ? Collections.<JsonObject>emptyList()
                    : store.findBy("Order", "orderKey", orderKey);
            if (rows.isEmpty()) {
                return msg(false, "订单不存在");
            }
            JsonObject order = rows.get(0);
            for (JsonObject row : rows) {
                if (intOf(row.get("mainOrder")) == 1) {
                    order = row;
                }
            }
            if (!userId.equals(Store.key(store.valueAt("Order", order, "purchaserCode")))) {
                return msg(false, "无权支付该订单");
            }
            if (intOf(order.get("status")) != ORDER_UNPAID) {
                return msg(false, "订单已支付或已关闭");
            }
            BigDecimal amount = decimal(order.get("payPrice"));
            if (amount == null || amount.signum() <= 0) {
                amount = decimal(order.get("prices"));
            }
            if (amount == null || amount.signum() < 0) {
                return msg(false, "订单金额错误");
            }
            switch (payType) {
                case PAY_ALIPAY:
                    return Reply.msg(true, "下单成功", alipayOrder(orderKey, amount, "订单支付"));
                case PAY_WX:
                    return Reply.msg(true, "下单成功", wxRequest(orderKey));
                case PAY_WALLET: {
                    JsonObject wallet = walletOf(userId);
                    if (wallet == null) {
                        return msg(false, "钱包不存在");
                    }
                    if (amountOf(wallet, "amount").compareTo(amount) < 0) {
                        return msg(false, "余额不足");
                    }
                    debit(store, wallet, amount, orderKey);
                    for (JsonObject row : rows) {
                        markPaid(store, row);
                    }
                    return msg(true, "支付成功");
                }
                default:
                    return msg(false, "支付方式错误");
            }
        }
    }

    private static void markPaid(Store store, JsonObject order) {
        order.addProperty("status", ORDER_PAID);
        order.addProperty("payment", PAY_WALLET);
        order.addProperty("payTime", Store.now());
        JsonElement subs = order.get("subOrder");
        if (subs != null && subs.isJsonArray()) {
            for (JsonElement sub : subs.getAsJsonArray()) {
                if (!sub.isJsonObject()) {
                    continue;
                }
                JsonObject row = store.find("Order", sub.getAsJsonObject().get("id"));
                if (row != null && row != order) {
                    row.addProperty("status", ORDER_PAID);
                    row.addProperty("payment", PAY_WALLET);
                }
                if (sub.getAsJsonObject().has("status")) {
                    sub.getAsJsonObject().addProperty("status", ORDER_PAID);
                }
            }
        }
    }

    // ---- helpers ----

    /** Takes amount out of the wallet's balance and records the expense; returns the new balance. */
    private static BigDecimal debit(Store store, JsonObject wallet, BigDecimal amount, String sourceOrderKey) {
        BigDecimal balance = amountOf(wallet, "amount").subtract(amount);
        wallet.addProperty("amount", money(balance));
        JsonObject t = new JsonObject();
        t.add("walletId", wallet.get("id"));
        t.addProperty("type", TRANSACTION_EXPENSE);
        t.addProperty("amount", money(amount));
        t.addProperty("accountAmount", money(balance));
        t.addProperty("sourceOrderKey", sourceOrderKey);
        store.insert("WalletTransaction", t);
        return balance;
    }

    /** The user of the live session whose accessToken was sent, or null. */
    private static String caller(Req req) {
        JsonObject session = Store.get().session(req.token());
        return session == null ? null : session.get("userId").getAsString();
    }

    private static JsonObject walletOf(String userId) {
        List<JsonObject> wallets = Store.get().findBy("Wallet", "userId", userId);
        return wallets.isEmpty() ? null : wallets.get(0);
    }

    /** The withdrawal account named by params.id when it belongs to the user's wallet. */
    private static JsonObject ownAccount(Store store, String userId, JsonObject p) {
        JsonObject account = p == null ? null : store.find("WalletDrawingAccount", p.get("id"));
        if (account == null) {
            return null;
        }
        JsonObject wallet = store.find("Wallet", account.get("walletId"));
        return wallet != null && userId.equals(Store.key(wallet.get("userId"))) ? account : null;
    }

    private static BigDecimal withdrawable(JsonObject wallet) {
        BigDecimal free = amountOf(wallet, "amount").subtract(amountOf(wallet, "blockedAmount"))
                .subtract(amountOf(wallet, "notDueAmount"));
        return free.signum() < 0 ? BigDecimal.ZERO : free;
    }

    private static BigDecimal rateOf(JsonObject wallet) {
        BigDecimal rate = decimal(wallet.get("withDrawRate"));
        return rate == null ? DEFAULT_WITHDRAW_RATE : rate;
    }

    /** What arrives of a withdrawal: the amount less its fee (amount × rate, to the cent). */
    static BigDecimal received(BigDecimal amount, BigDecimal rate) {
        return amount.subtract(amount.multiply(rate).setScale(2, RoundingMode.HALF_UP));
    }

    private static BigDecimal amountOf(JsonObject row, String field) {
        BigDecimal v = decimal(row.get(field));
        return v == null ? BigDecimal.ZERO : v;
    }

    private static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal decimal(JsonElement e) {
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : Store.number(e.getAsString());
    }

    private static int intOf(JsonElement e) {
        BigDecimal v = decimal(e);
        return v == null ? 0 : v.intValue();
    }

    private static boolean isMd5(String s) {
        return s != null && s.matches("[0-9a-fA-F]{32}");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String newKey(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%04d", KEYS.incrementAndGet() % 10000);
    }

    /** The order string an Alipay app payment is started with. */
    private static String alipayOrder(String orderKey, BigDecimal amount, String subject) {
        // Unlike a real Alipay app-payment order string, which also carries fields such as app_id,
        // method and biz_content plus an RSA signature over them, this string holds only four
        // plain fields and is not signed.
        return "out_trade_no=" + orderKey + "&total_amount=" + money(amount) + "&subject=" + subject
                + "&product_code=QUICK_MSECURITY_PAY";
    }

    /** The WeChat pay request (ClientRequestModel) for an order. */
    private static String wxRequest(String orderKey) {
        JsonObject o = new JsonObject();
        String nonce = Crypto.md5(orderKey + System.nanoTime()).substring(0, 16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The partner id is fixed text here. The prepay id is built from the order key, whereas
        // real WeChat Pay issues the prepay id from its unified-order call.
        o.addProperty("partnerId", "stub-partner");
        o.addProperty("prepayId", "wx" + orderKey);
        o.addProperty("nonceStr", nonce);
        o.addProperty("timestamp", timestamp);
        o.addProperty("packageName", "Sign=WXPay");
        // WeChat Pay signs the sorted request fields with the merchant's API key. This sign is
        // only an upper-cased md5 of "wx", the order key, the nonce and the timestamp, so WeChat's
        // own check would reject it.
        o.addProperty("sign", Crypto.md5("wx" + orderKey + nonce + timestamp).toUpperCase());
        return Reply.GSON.toJson(o);
    }

    /** ReturnMsg: the app reads success and the string data. */
    private static Reply msg(boolean success, String text) {
        return Reply.msg(success, text, text);
    }

    /** ReturnModel: {"status":200|400,"success":…,"msg":…,"data":…}. */
    private static Reply model(boolean success, String text, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", success ? 200 : 400);
        o.addProperty("success", success);
        o.addProperty("msg", text);
        if (data != null) {
            o.add("data", data);
        }
        return Reply.json(o);
    }
}
