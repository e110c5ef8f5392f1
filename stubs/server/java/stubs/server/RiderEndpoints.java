// Part of the server stand-in: delivery riders (小骑手) of the OMS back end — applying to be a rider
// (zhxyoms/carriage/apply/user), a shop inviting and removing riders (zhxyoms/shop/add/shopUser,
// zhxyoms/shop/delete/shopUser), the rider answering an invitation
// (zhxyoms/carriage/shopUserInvite/yesOrno) and starting / stopping taking orders
// (zhxyoms/carriage/update/carriageUserStatus), the orders being delivered
// (zhxyoms/carriage/get/currentCarriage), confirming a delivery (zhxyoms/carriage/confirm/finish),
// the statistics (zhxyoms/carriage/statistics/carriageOrder4Status, /userIncome) and an order by its
// key (zhxyoms/orders/get/order4OrderKey).
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * CarriageUser rows (a rider): userId, applyName, applyTel, applyStatus (338 applied, 339 accepted,
 * 340 refused with applyRefuseReason, 460 left), status (332 taking orders, 334 not taking),
 * workImg, applyImg (the ID pictures, ";"-separated), finishTotal (deliveries done). A rider is
 * accepted by the platform's manager (core/CarriageUser/update with applyStatus 339).
 * ShopUser rows (a shop's rider): shopId, userId, position 345, applyStatus (341 invited, 342 joined,
 * 343 refused), status (the rider's 332 / 334), workImg, joinTime.
 * Carriage rows (one delivery): orderkey, carriageUserId (the CarriageUser), shopId, status (335 being
 * delivered, 336 delivered, 337 settled), startTime, endTime, totalPrice (the rider's fee: the
 * order's carriagePrice). A rider takes an order when its seller sends it with him as the delivery
 * person (zhxyoms/orders/storer/confirm, OrderEndpoints): the order, sent (241) with a
 * carriageUserId, gets its Carriage row here, before any rider endpoint or core/Carriage answers.
 * A delivery is settled once the buyer has confirmed receipt (order 242 / 243).
 */
final class RiderEndpoints {

    static final String CARRIAGE_USER = "CarriageUser";
    static final String SHOP_USER = "ShopUser";
    static final String CARRIAGE = "Carriage";

    static final int APPLIED = 338;
    static final int ACCEPTED = 339;
    static final int REFUSED = 340;
    static final int LEFT = 460;
    static final int TAKING = 332;
    static final int NOT_TAKING = 334;
    static final int INVITED = 341;
    static final int JOINED = 342;
    static final int INVITE_REFUSED = 343;
    static final int POSITION_RIDER = 345;
    static final int DELIVERING = 335;
    static final int DELIVERED = 336;
    static final int SETTLED = 337;

    private RiderEndpoints() {
    }

    static void register(Routes r) {
        CoreHandler core = new CoreHandler();
        // EmpStepTwoActivity
        add(r, "zhxyoms/carriage/apply/user", RiderEndpoints::apply);
        // EmpAddActivity, EmpAddDetailActivity
        add(r, "zhxyoms/shop/add/shopUser", RiderEndpoints::addShopUser);
        // EmpDetailActivity
        add(r, "zhxyoms/shop/delete/shopUser", RiderEndpoints::deleteShopUser);
        // EmperActivity
        add(r, "zhxyoms/carriage/shopUserInvite/yesOrno", RiderEndpoints::answerInvite);
        // EmpApplyActivity, RiderDeliveryActivity
        add(r, "zhxyoms/carriage/update/carriageUserStatus", RiderEndpoints::updateStatus);
        add(r, "zhxyoms/carriage/get/currentCarriage", RiderEndpoints::currentCarriage);
        // EmpApplyActivity, RiderDeliveryActivity, EmpSendingDetailActivity
        add(r, "zhxyoms/carriage/confirm/finish", RiderEndpoints::finish);
        // EmpDetailActivity
        add(r, "zhxyoms/carriage/statistics/carriageOrder4Status", RiderEndpoints::shopStatistics);
        // EmpIncomeActivity
        add(r, "zhxyoms/carriage/statistics/userIncome", RiderEndpoints::income);
        // EmpCompletedOrderDetailActivity
        add(r, "zhxyoms/orders/get/order4OrderKey", RiderEndpoints::orderByKey);
        // EmpCompletedOrderActivity, EmpOrderListActivity: the generic lists, after the sent orders
        // have their Carriage rows
        r.addPrefix(Routes.OMS, "core/Carriage/", req -> {
            syncCarriages(Store.get());
            return core.handle(req);
        });
    }

    /** Registers the handler unless another area's handler already serves that endpoint. */
    private static void add(Routes r, String endpoint, Handler handler) {
        if (r.find(Routes.OMS, endpoint) == null) {
            r.add(Routes.OMS, endpoint, handler);
        }
    }

    // ---- applying ----

    /**
     * Multipart: the files (first the half-length photo, then the two sides of the ID card), "dir"
     * and params {"userId":{"id"},"applyName","applyTel"} from that user → ReturnModel. The user
     * must have passed the real-name check and have a wallet; a refused application is made again,
     * one that is pending or accepted, or a rider who left, cannot apply.
     */
    static Reply apply(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return Reply.fail("登录已失效");
        }
        if (!user.equals(Store.key(p.get("userId")))) {
            return Reply.fail("无权操作");
        }
        List<Req.Part> files = req.files();
        Store store = Store.get();
        synchronized (store) {
            JsonObject account = store.find("SchoolBaseUser", new JsonPrimitive(user));
            if (account == null || intOf(account.get("realNameStatus")) != 1) {
                return Reply.fail("你还未实名认证，无法申请");
            }
            if (store.findBy("Wallet", "userId", user).isEmpty()) {
                return Reply.fail("要申请成为小骑手，需要先初始化钱包");
            }
            String name = Auth.str(p, "applyName");
            String tel = Auth.str(p, "applyTel");
            if (isBlank(name) || isBlank(tel)) {
                return Reply.fail("请填写姓名和手机号");
            }
            JsonObject rider = riderOf(store, user);
            if (rider != null) {
                int status = intOf(rider.get("applyStatus"));
                if (status == APPLIED) {
                    return Reply.fail("已经申请，等待审核");
                }
                if (status == ACCEPTED) {
                    return Reply.fail("你已经是小骑手了");
                }
                if (status == LEFT) {
                    return Reply.fail("你已经离职，想重新成为小骑手，请联系管理员。");
                }
            }
            if (files.size() < 3) {
                return Reply.fail("请上传正面清晰半身照和身份证正反面照片");
            }
            String dir = Crypto.decrypt(req.param("dir"));
            if (dir == null || !dir.matches("[A-Za-z0-9._-]+")) {
                dir = "upload.carriage";
            }
            String folder = "/" + req.backend + "/" + dir.replace('.', '/');
            String workImg = null;
            StringBuilder applyImg = new StringBuilder();
            for (Req.Part file : files) {
                String url = "http://" + req.host + store.putUpload(folder, file.filename, file.data);
                if (workImg == null) {
                    workImg = url;
                } else {
                    applyImg.append(applyImg.length() > 0 ? ";" : "").append(url);
                }
            }
            JsonObject row = rider != null ? rider : new JsonObject();
            row.add("userId", ref(new JsonPrimitive(user)));
            row.addProperty("applyName", name);
            row.addProperty("applyTel", tel);
            row.addProperty("applyStatus", APPLIED);
            row.addProperty("applyRefuseReason", "");
            row.addProperty("workImg", workImg);
            row.addProperty("applyImg", applyImg.toString());
            if (rider == null) {
                row.addProperty("status", NOT_TAKING);
                row.addProperty("finishTotal", 0);
                store.insert(CARRIAGE_USER, row);
            } else {
                row.addProperty("editTime", Store.now());
            }
            return Reply.ok("申请成功，等待审核", null);
        }
    }

    // ---- a shop's riders ----

    /**
     * params {"shopId":{"id"},"userId":{"id"},"position":345,"addUser"} from the shop's owner →
     * ReturnModel. Invites an accepted rider (341) who is not yet in the shop or invited.
     */
    static Reply addShopUser(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return Reply.fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = store.find("Shop", idOf(p.get("shopId")));
            if (shop == null) {
                return Reply.fail("店铺不存在");
            }
            if (!user.equals(Auth.str(shop, "possessorId"))) {
                return Reply.fail("只能给自己的店铺添加员工");
            }
            String riderUser = Store.key(p.get("userId"));
            JsonObject rider = riderOf(store, riderUser);
            if (rider == null || intOf(rider.get("applyStatus")) != ACCEPTED) {
                return Reply.fail("该用户还不是小骑手");
            }
            JsonObject member = shopUserOf(store, shop.get("id"), riderUser);
            if (member != null && intOf(member.get("applyStatus")) == JOINED) {
                return Reply.fail("该小骑手已经是本店员工");
            }
            if (member != null && intOf(member.get("applyStatus")) == INVITED) {
                return Reply.fail("已经邀请，等待对方同意");
            }
            JsonObject row = member != null ? member : new JsonObject();
            row.add("shopId", ref(shop.get("id")));
            row.add("userId", ref(new JsonPrimitive(riderUser)));
            BigDecimal position = Store.number(Auth.str(p, "position"));
            row.addProperty("position", position == null ? POSITION_RIDER : position.intValue());
            row.addProperty("applyStatus", INVITED);
            row.addProperty("status", intOf(rider.get("status")));
            String workImg = Auth.str(rider, "workImg");
            row.addProperty("workImg", workImg == null ? "" : workImg);
            row.addProperty("addUser", user);
            if (member == null) {
                store.insert(SHOP_USER, row);
            } else {
                row.addProperty("editTime", Store.now());
            }
            return Reply.ok("邀请已发送，等待对方同意", null);
        }
    }

    /** params {"id"} (a ShopUser) from its shop's owner → ReturnModel; the rider leaves the shop. */
    static Reply deleteShopUser(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return Reply.fail("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject member = store.find(SHOP_USER, p.get("id"));
            if (member == null) {
                return Reply.fail("员工不存在");
            }
            JsonObject shop = store.find("Shop", idOf(member.get("shopId")));
            if (shop == null || !user.equals(Auth.str(shop, "possessorId"))) {
                return Reply.fail("只能删除自己店铺的员工");
            }
            store.table(SHOP_USER).remove(member);
            return Reply.ok("删除成功", null);
        }
    }

    /**
     * params {"shopId":{"id"},"userId":{"id"},"applyStatus":342|343} from the invited rider →
     * ReturnModel: joins the shop (342) or refuses (343).
     */
    static Reply answerInvite(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return Reply.fail("登录已失效");
        }
        if (!user.equals(Store.key(p.get("userId")))) {
            return Reply.fail("无权操作");
        }
        int answer = intOf(p.get("applyStatus"));
        if (answer != JOINED && answer != INVITE_REFUSED) {
            return Reply.fail("操作不正确");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject member = shopUserOf(store, idOf(p.get("shopId")), user);
            if (member == null || intOf(member.get("applyStatus")) != INVITED) {
                return Reply.fail("没有该店铺的邀请");
            }
            member.addProperty("applyStatus", answer);
            member.addProperty("editTime", Store.now());
            if (answer == JOINED) {
                member.addProperty("joinTime", Store.now());
                JsonObject rider = riderOf(store, user);
                if (rider != null) {
                    member.addProperty("status", intOf(rider.get("status")));
                }
                return Reply.ok("已加入该店铺", null);
            }
            return Reply.ok("已拒绝邀请", null);
        }
    }

    // ---- the rider ----

    /**
     * params {"status":334|332,"userId":{"id"}} from that rider → ReturnModel; the rider and his
     * places in shops stop (334) or start (332) taking orders.
     */
    static Reply updateStatus(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return Reply.fail("登录已失效");
        }
        if (!user.equals(Store.key(p.get("userId")))) {
            return Reply.fail("无权操作");
        }
        int status = intOf(p.get("status"));
        if (status != TAKING && status != NOT_TAKING) {
            return Reply.fail("状态不正确");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject rider = riderOf(store, user);
            if (rider == null || intOf(rider.get("applyStatus")) != ACCEPTED) {
                return Reply.fail("你还不是小骑手");
            }
            rider.addProperty("status", status);
            for (JsonObject member : store.findBy(SHOP_USER, "userId", user)) {
                if (intOf(member.get("applyStatus")) == JOINED) {
                    member.addProperty("status", status);
                }
            }
            return Reply.ok("修改成功", null);
        }
    }

    /**
     * params {"userId"} from that user → [{"order":…,"consumeTime":"…","predictIncome":n}…], the
     * orders the rider is delivering, the longest-running first.
     */
    static Reply currentCarriage(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null || !user.equals(Auth.str(p, "userId"))) {
            return denied("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            syncCarriages(store);
            JsonArray out = new JsonArray();
            JsonObject rider = riderOf(store, user);
            if (rider == null) {
                return Reply.json(out);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : store.findBy(CARRIAGE, "carriageUserId", rider.get("id"))) {
                if (intOf(c.get("status")) == DELIVERING) {
                    rows.add(c);
                }
            }
            rows.sort((a, b) -> Store.compare(a.get("startTime"), b.get("startTime")));
            for (JsonObject c : rows) {
                JsonObject order = OrderEndpoints.findOrder(store, orderKeyOf(c));
                if (order == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("order", OrderEndpoints.orderOut(store, order));
                item.addProperty("consumeTime", elapsed(Auth.str(c, "startTime")));
                item.addProperty("predictIncome", feeOf(c));
                out.add(item);
            }
            return Reply.json(out);
        }
    }

    /**
     * params {"orderkey"} from the rider delivering that order → ReturnModel; the delivery is done
     * (336) and counts in the rider's finishTotal.
     */
    static Reply finish(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return Reply.fail("登录已失效");
        }
        String key = Auth.str(p, "orderkey");
        if (key == null) {
            key = Auth.str(p, "orderKey");
        }
        Store store = Store.get();
        synchronized (store) {
            syncCarriages(store);
            JsonObject carriage = carriageOf(store, key);
            if (carriage == null) {
                return Reply.fail("没有该订单的派送");
            }
            JsonObject rider = store.find(CARRIAGE_USER, idOf(carriage.get("carriageUserId")));
            if (rider == null || !user.equals(Store.key(rider.get("userId")))) {
                return Reply.fail("只能完成自己派送的订单");
            }
            if (intOf(carriage.get("status")) != DELIVERING) {
                return Reply.fail("该订单已经派送完成");
            }
            carriage.addProperty("status", DELIVERED);
            carriage.addProperty("endTime", Store.now());
            rider.addProperty("finishTotal", intOf(rider.get("finishTotal")) + 1);
            return Reply.ok("派送完成", null);
        }
    }

    // ---- statistics ----

    /**
     * params {"startDate","endDate","shopId","userId"} from the shop's owner or that rider →
     * {"finishCarriage","workingCarriage","totalCarriage"}: the rider's deliveries for the shop that
     * fall between the two days (inclusive; see timeOf).
     */
    static Reply shopStatistics(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return denied("登录已失效");
        }
        Date from = day(Auth.str(p, "startDate"));
        Date to = day(Auth.str(p, "endDate"));
        if (from == null || to == null) {
            return denied("日期不正确");
        }
        String riderUser = Auth.str(p, "userId");
        Store store = Store.get();
        synchronized (store) {
            JsonObject shop = store.find("Shop", idOf(p.get("shopId")));
            if (shop == null) {
                return denied("店铺不存在");
            }
            if (!user.equals(Auth.str(shop, "possessorId")) && !user.equals(riderUser)) {
                return denied("无权查看");
            }
            syncCarriages(store);
            int working = 0;
            int finished = 0;
            int total = 0;
            JsonObject rider = riderOf(store, riderUser);
            if (rider != null) {
                for (JsonObject c : store.findBy(CARRIAGE, "carriageUserId", rider.get("id"))) {
                    if (!Store.key(shop.get("id")).equals(Store.key(c.get("shopId")))
                            || !within(timeOf(c), from, to)) {
                        continue;
                    }
                    total++;
                    if (intOf(c.get("status")) == DELIVERING) {
                        working++;
                    } else {
                        finished++;
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("id", shop.get("id"));
            out.addProperty("finishCarriage", finished);
            out.addProperty("workingCarriage", working);
            out.addProperty("totalCarriage", total);
            return Reply.json(out);
        }
    }

    /**
     * params {"startDate","endDate","userId","carriageUserId"} from that rider → his income:
     * totalIncome / unPayIncome over all his done deliveries (unPay: not settled yet), and for the
     * deliveries that fall between the two days (see timeOf) the same sums and the counts being
     * delivered, done and in all.
     */
    static Reply income(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null || !user.equals(Auth.str(p, "userId"))) {
            return denied("登录已失效");
        }
        Date from = day(Auth.str(p, "startDate"));
        Date to = day(Auth.str(p, "endDate"));
        if (from == null || to == null) {
            return denied("日期不正确");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject rider = store.find(CARRIAGE_USER, p.get("carriageUserId"));
            if (rider == null || !user.equals(Store.key(rider.get("userId")))) {
                return denied("无权查看");
            }
            syncCarriages(store);
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal unpaid = BigDecimal.ZERO;
            BigDecimal timeTotal = BigDecimal.ZERO;
            BigDecimal timeUnpaid = BigDecimal.ZERO;
            int working = 0;
            int finished = 0;
            int count = 0;
            for (JsonObject c : store.findBy(CARRIAGE, "carriageUserId", rider.get("id"))) {
                int status = intOf(c.get("status"));
                boolean inTime = within(timeOf(c), from, to);
                if (inTime) {
                    count++;
                }
                if (status == DELIVERING) {
                    if (inTime) {
                        working++;
                    }
                    continue;
                }
                BigDecimal fee = feeOf(c);
                total = total.add(fee);
                if (status != SETTLED) {
                    unpaid = unpaid.add(fee);
                }
                if (inTime) {
                    finished++;
                    timeTotal = timeTotal.add(fee);
                    if (status != SETTLED) {
                        timeUnpaid = timeUnpaid.add(fee);
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.add("id", rider.get("id"));
            out.addProperty("totalIncome", total.setScale(2, RoundingMode.HALF_UP));
            out.addProperty("unPayIncome", unpaid.setScale(2, RoundingMode.HALF_UP));
            out.addProperty("timeTotalIncome", timeTotal.setScale(2, RoundingMode.HALF_UP));
            out.addProperty("timeUnPayIncome", timeUnpaid.setScale(2, RoundingMode.HALF_UP));
            out.addProperty("timeWorkingCarriage", working);
            out.addProperty("timeFinishCarriage", finished);
            out.addProperty("timeTotalCarriage", count);
            return Reply.json(out);
        }
    }

    // ---- an order ----

    /** params {"orderKey"} from its buyer, seller or rider → the order. */
    static Reply orderByKey(Req req) {
        JsonObject p = req.params();
        String user = caller(req);
        if (user == null || p == null) {
            return denied("登录已失效");
        }
        Store store = Store.get();
        synchronized (store) {
            JsonObject order = OrderEndpoints.findOrder(store, Auth.str(p, "orderKey"));
            if (order == null) {
                return Reply.notFound("订单不存在");
            }
            syncCarriages(store);
            if (!user.equals(Store.key(order.get("purchaserCode")))
                    && !user.equals(OrderEndpoints.sellerOf(store, order))
                    && !user.equals(riderUserOf(store, order))) {
                return denied("无权查看该订单");
            }
            return Reply.json(OrderEndpoints.orderOut(store, order));
        }
    }

    // ---- deliveries of the stored orders ----

    /**
     * Gives each order sent with an accepted rider as its delivery person a Carriage row (taken now,
     * at the order's editTime), and settles the deliveries whose order the buyer has received.
     */
    static void syncCarriages(Store store) {
        synchronized (store) {
            for (JsonObject order : store.rows(OrderEndpoints.ORDER)) {
                int status = intOf(order.get("status"));
                boolean received = status == 242 || status == OrderEndpoints.RECEIVED;
                if (status != OrderEndpoints.SENT && !received) {
                    continue;
                }
                String key = Auth.str(order, "orderKey");
                JsonObject carriage = carriageOf(store, key);
                if (carriage == null) {
                    JsonObject rider = riderOf(store, riderUserOf(store, order));
                    if (rider == null || intOf(rider.get("applyStatus")) != ACCEPTED) {
                        continue;
                    }
                    String taken = Auth.str(order, "editTime");
                    if (taken == null) {
                        taken = Store.now();
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("orderkey", key);
                    row.add("carriageUserId", ref(rider.get("id")));
                    JsonElement shop = shopOf(store, order);
                    if (shop != null) {
                        row.add("shopId", shop);
                    }
                    row.addProperty("status", DELIVERING);
                    row.addProperty("startTime", taken);
                    BigDecimal fee = WalletEndpoints.decimal(order.get("carriagePrice"));
                    row.addProperty("totalPrice", fee == null ? BigDecimal.ZERO : fee);
                    row.addProperty("addTime", taken);
                    carriage = store.insert(CARRIAGE, row);
                }
                if (received && intOf(carriage.get("status")) != SETTLED) {
                    if (intOf(carriage.get("status")) == DELIVERING) {
                        carriage.addProperty("endTime", Store.now());
                        JsonObject rider = store.find(CARRIAGE_USER, idOf(carriage.get("carriageUserId")));
                        if (rider != null) {
                            rider.addProperty("finishTotal", intOf(rider.get("finishTotal")) + 1);
                        }
                    }
                    carriage.addProperty("status", SETTLED);
                }
            }
        }
    }

    /** The user id of an order's delivery person (its ShopUser's user, or the userId sent), or null. */
    private static String riderUserOf(Store store, JsonObject order) {
        JsonElement sent = order.get("carriageUserId");
        if (sent == null || !sent.isJsonObject()) {
            return null;
        }
        JsonObject ref = sent.getAsJsonObject();
        if (ref.has("id")) {
            JsonObject member = store.find(SHOP_USER, ref.get("id"));
            return member == null ? null : Store.key(member.get("userId"));
        }
        return Store.key(ref.get("userId"));
    }

    /** The shop an order is from: its shopId, else the shop of its first line's goods. */
    private static JsonElement shopOf(Store store, JsonObject order) {
        if (order.get("shopId") != null && !order.get("shopId").isJsonNull()) {
            return idOf(order.get("shopId"));
        }
        JsonElement lines = order.get("orderDetail");
        if (lines == null || !lines.isJsonArray()) {
            return null;
        }
        for (JsonElement line : lines.getAsJsonArray()) {
            JsonElement sku = line.isJsonObject() ? line.getAsJsonObject().get("sku") : null;
            if (sku == null || !sku.isJsonObject()) {
                continue;
            }
            JsonObject s = sku.getAsJsonObject();
            if (!s.has("shopId")) {
                JsonObject row = null;
                if (s.has("id")) {
                    row = store.find("OmsSku", s.get("id"));
                } else if (s.has("sku")) {
                    List<JsonObject> found = store.findBy("OmsSku", "sku", s.get("sku"));
                    row = found.isEmpty() ? null : found.get(0);
                }
                if (row != null) {
                    s = row;
                }
            }
            if (s.has("shopId")) {
                return idOf(s.get("shopId"));
            }
        }
        return null;
    }

    // ---- helpers ----

    private static JsonObject riderOf(Store store, String userId) {
        if (userId == null) {
            return null;
        }
        List<JsonObject> found = store.findBy(CARRIAGE_USER, "userId", userId);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static JsonObject shopUserOf(Store store, JsonElement shopId, String userId) {
        for (JsonObject member : store.findBy(SHOP_USER, "userId", userId)) {
            if (Store.key(shopId) != null && Store.key(shopId).equals(Store.key(member.get("shopId")))) {
                return member;
            }
        }
        return null;
    }

    private static JsonObject carriageOf(Store store, String orderKey) {
        if (orderKey == null) {
            return null;
        }
        for (JsonObject c : store.rows(CARRIAGE)) {
            if (orderKey.equals(orderKeyOf(c))) {
                return c;
            }
        }
        return null;
    }

    private static String orderKeyOf(JsonObject carriage) {
        String key = Auth.str(carriage, "orderkey");
        return key != null ? key : Auth.str(carriage, "orderKey");
    }

    /** When a delivery counts for a time span: when it was taken while it runs, else when it was done. */
    private static String timeOf(JsonObject carriage) {
        String end = Auth.str(carriage, "endTime");
        return intOf(carriage.get("status")) == DELIVERING || end == null ? Auth.str(carriage, "startTime") : end;
    }

    private static BigDecimal feeOf(JsonObject carriage) {
        BigDecimal fee = WalletEndpoints.decimal(carriage.get("totalPrice"));
        return (fee == null ? BigDecimal.ZERO : fee).setScale(2, RoundingMode.HALF_UP);
    }

    /** How long since the given time, as "x小时y分钟" / "y分钟". */
    private static String elapsed(String since) {
        Date start = parse(since, "yyyy-MM-dd HH:mm:ss");
        if (start == null) {
            return "0分钟";
        }
        long minutes = Math.max(0, (System.currentTimeMillis() - start.getTime()) / 60000);
        return minutes >= 60 ? (minutes / 60) + "小时" + (minutes % 60) + "分钟" : minutes + "分钟";
    }

    /** Whether the day of a "yyyy-MM-dd HH:mm:ss" time lies between the two days (inclusive). */
    private static boolean within(String time, Date from, Date to) {
        Date d = time == null || time.length() < 10 ? null : day(time.substring(0, 10));
        return d != null && !d.before(from) && !d.after(to);
    }

    private static Date day(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The id of a reference ({"id":…}) or the value itself. */
    private static JsonElement idOf(JsonElement e) {
        if (e != null && e.isJsonObject() && e.getAsJsonObject().has("id")) {
            return e.getAsJsonObject().get("id");
        }
        return e;
    }

    private static JsonObject ref(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", idOf(id).deepCopy());
        return o;
    }

    private static String caller(Req req) {
        JsonObject session = Store.get().session(req.token());
        return session == null ? null : session.get("userId").getAsString();
    }

    private static int intOf(JsonElement e) {
        BigDecimal v = WalletEndpoints.decimal(e);
        return v == null ? 0 : v.intValue();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A refusal for callers that parse a list or a bean: a 403, which they take as an error. */
    private static Reply denied(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("msg", msg);
        return Reply.json(403, o);
    }
}
