/*
 * Keeps the buyer's shopping cart in the local database and mirrors each change to a remote cart
 * endpoint. The write methods look up an existing row by sku and user id through getBySku, then
 * update or insert through BuyerCartSkuService. They send the affected items with notifyToServer
 * or notifyToServerDelete. Most then call updateBadge, which counts the user's cart rows and posts
 * a BuyerCartSkuEvent on the default EventBus. Server replies are parsed and logged but never
 * change local data, and request errors only print a stack trace. The single instance comes from a
 * holder class, while the service lives in a static field.
 */
package net.calralix.wisdomcampus.daomanager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.BuyerCartSkuService;
import net.calralix.wisdomcampus.model.ReturnModel;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.event.BuyerCartSkuEvent;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.StringUtils;
import net.calralix.wisdomcampus.utils.encryption.Md5Code;
import net.calralix.wisdomcampus.utils.encryption.PasswordEncryptor;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class BuyerCartSkuManager {
    private static BuyerCartSkuService buyerCartSkuService;

    private BuyerCartSkuManager() {
        if (buyerCartSkuService == null) {
            buyerCartSkuService = DatabaseUtil.getBuyerCartSkuService();
        }
    }

    public static BuyerCartSkuManager getInstance() {
        return BuyerCartSkuManager.SingleHolder.instance;
    }

    /**
     * Copies the id of the stored row with the same sku and user onto the incoming item, so the
     * service writes over that row. With no match, the item keeps its own id. This method neither
     * calls the server nor refreshes the badge.
     */
    public void update(BuyerCartSku buyerCartSku) {
        BuyerCartSku localSku = getBySku(buyerCartSku.getSku(), buyerCartSku.getUserId());
        if (localSku != null) {
            buyerCartSku.setId(localSku.getId());
        }
        buyerCartSkuService.update(buyerCartSku);
    }

    /**
     * Each item is matched and updated on its own, with one lookup per item.
     */
    public void update(List<BuyerCartSku> BuyerCartSkus) {
        for (BuyerCartSku buyerCartSku : BuyerCartSkus) {
            update(buyerCartSku);
        }
    }

    public void saveOrUpdate(List<BuyerCartSku> BuyerCartSkus) {
        String userId = "";
        for (BuyerCartSku buyerCartSku :
                BuyerCartSkus) {
            //如果商店id为0，跳过
            if (buyerCartSku.getShopId() == 0) {
                continue;
            }
            // userId ends up as that of the last item not skipped. The badge is refreshed once,
            // for that user. It is not refreshed at all when the list is empty or every item was
            // skipped.
            userId = buyerCartSku.getUserId();
            // An existing row is updated with the incoming values; otherwise saveToLocal decides
            // whether to insert. Either way, the item is then sent to the server on its own.
            BuyerCartSku localSku = getBySku(buyerCartSku.getSku(), buyerCartSku.getUserId());
            if (localSku != null) {
                buyerCartSku.setId(localSku.getId());
                update(buyerCartSku);
            } else {
                saveToLocal(buyerCartSku);
            }
            notifyToServer(buyerCartSku);
        }
        if (!StringUtils.isNullOrEmpty(userId)) {
            updateBadge(userId);
        }
    }

    /**
     * The local row is deleted first. The item is then sent to the server as a one-element list,
     * and the user's badge is refreshed.
     */
    public void delete(BuyerCartSku buyerCartSku) {
        buyerCartSkuService.delete(buyerCartSku);
        List<BuyerCartSku> cartSkuList = new ArrayList<>();
        cartSkuList.add(buyerCartSku);
        notifyToServerDelete(cartSkuList);
        updateBadge(buyerCartSku.getUserId());
    }

    public void deleteList(String userId, List<BuyerCartSku> tempCartList) {
        buyerCartSkuService.delete(tempCartList);
        notifyToServerDelete(tempCartList);
        updateBadge(userId);
    }

    public void clearShop(String userId, int shopId) {
        // The shop's items are read before anything is removed, because the same list feeds both
        // the server request and the local delete. The server is told first.
        List<BuyerCartSku> tempCartList = list(userId, shopId);
        notifyToServerDelete(tempCartList);
        buyerCartSkuService.delete(tempCartList);
        updateBadge(userId);
    }

    /**
     * Removes every cart row for every user. It sends nothing to the server, posts no badge event
     * and always returns true.
     */
    public boolean clearCart() {
        buyerCartSkuService.deleteAll();
        return true;
    }

    public List<BuyerCartSku> listCartGoods(String userId) {
        return buyerCartSkuService.listCartGoods(userId);
    }

    public List<BuyerCartSku> listCart(String userId) {
        List<BuyerCartSku> list = buyerCartSkuService.listCart(userId);
        return list;
    }

    public List<BuyerCartSku> list(String userId) {
        List<BuyerCartSku> list = buyerCartSkuService.list(userId);
        return list;
    }

    public List<BuyerCartSku> list(String userId, int shopId) {
        List<BuyerCartSku> list = buyerCartSkuService.list(userId, shopId);
        return list;
    }

    public List<BuyerCartSku> list(User user, int shopId) {
        List<BuyerCartSku> list = buyerCartSkuService.list(user, shopId);
        return list;
    }

    /**
     * Inserts the item only when no row exists for its sku and user and its shopId is non-zero.
     * When a row already exists, the stored row is passed to update.
     */
    public void saveToLocal(BuyerCartSku buyerCartSku) {
        BuyerCartSku localSku = getBySku(buyerCartSku.getSku(), buyerCartSku.getUserId());
        if (localSku != null) {
            buyerCartSkuService.update(localSku);
        } else {
            if (buyerCartSku.getShopId() != 0)
                buyerCartSkuService.save(buyerCartSku);
        }
    }

    /**
     * Adding a sku that is already in the cart raises its stored count by one, capped at 20. A
     * count of 5 becomes 6, and 20 stays 20. A new sku with shopId 0 is neither saved nor sent,
     * but the badge is still refreshed.
     */
    public void save(BuyerCartSku buyerCartSku) {
        //本地存储
        BuyerCartSku localSku = getBySku(buyerCartSku.getSku(), buyerCartSku.getUserId());

        //远程存储
        if (localSku != null) {
            int count = localSku.getCount() + 1;
            count = count > 20 ? 20 : count;
            localSku.setCount(count);
            buyerCartSkuService.update(localSku);
            notifyToServer(localSku);
        } else {
            if (buyerCartSku.getShopId() != 0) {
                buyerCartSkuService.save(buyerCartSku);
                notifyToServer(buyerCartSku);
            }
        }
        //更新消息个数
        updateBadge(buyerCartSku.getUserId());
    }

    private void updateBadge(String userId) {
        // The number shown is the count of the user's cart rows, not the sum of their item counts.
        int size = list(userId).size();
        String badge = "" + size;
        // Above 99 the text is "99+". For example, 99 rows give "99" and 100 rows give "99+".
        badge = size > 99 ? "99+" : badge;
        EventBus.getDefault().post(new BuyerCartSkuEvent(size, badge));
    }

    private BuyerCartSku getBySku(String sku, String userId) {
        // A null or empty sku never matches a stored row, so such items are always treated as new.
        if (StringUtils.isNullOrEmpty(sku)) {
            return null;
        }
        return buyerCartSkuService.getBySku(sku, userId);
    }

    /*
    * 将删除数据同步到远程服务器
    * */
    private void notifyToServerDelete(List<BuyerCartSku> buyerCartSkuList) {
        // Every item's count is set to 0 before sending, so a deletion goes to the same endpoint
        // that notifyToServer uses, as zero quantities. The caller's objects are changed in place.
        for (int i = 0; i < buyerCartSkuList.size(); i++) {
            buyerCartSkuList.get(i).setCount(0);
        }
        // The sign is the MD5 of the timestamp, the access token and a fixed suffix joined in that
        // order. The sign and timestamp are sent as-is, while the token and params are encrypted
        // below.
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        String sign = timestamp + accessToken + "SIGN_SALT_PLACEHOLDER";

        //进行MD5加密
        sign = Md5Code.createMd5Code(sign);

        //params整合为字符串
        String params = new Gson().toJson(buyerCartSkuList);
        Logger.i("未加密params：" + params);

        //进行加密，并将加密后的字符串中‘%’替换为‘-’
        accessToken = PasswordEncryptor.encrypt(accessToken);
        accessToken = accessToken.replaceAll("%", "-");
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");

        Logger.i("同步购物车url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/buyercart/operateCart" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
        // The request is a GET with four query parameters. The callback only logs the reply:
        // parseNetworkResponse returns the parsed model, and onResponse does nothing with it.
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/buyercart/operateCart")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        // An empty body gives null instead of a parse attempt.
                        String result = response.body().string().trim();
                        Logger.i("同步购物车返回值：" + result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            ReturnModel returnModel = gson.fromJson(result, new TypeToken<ReturnModel>() {
                            }.getType());
                            return returnModel;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }
                });
    }

    /**
     * Builds the same signed request as notifyToServerDelete, but for one item sent with its
     * current count.
     */
    private void notifyToServer(BuyerCartSku buyerCartSku) {
        List<BuyerCartSku> buyerCartSkuList = new ArrayList<>();
        buyerCartSkuList.add(buyerCartSku);
        String timestamp = "" + new Date().getTime();
        String accessToken = SessionManager.getInstance().getAccessToken();
        String sign = timestamp + accessToken + "SIGN_SALT_PLACEHOLDER";

        //进行MD5加密
        sign = Md5Code.createMd5Code(sign);

        //params整合为字符串
        String params = new Gson().toJson(buyerCartSkuList);
        Logger.i("未加密params：" + params);

        //进行加密，并将加密后的字符串中‘%’替换为‘-’
        accessToken = PasswordEncryptor.encrypt(accessToken);
        accessToken = accessToken.replaceAll("%", "-");
        params = PasswordEncryptor.encrypt(params);
        params = params.replaceAll("%", "-");

        Logger.i("同步购物车url：" + "http://203.0.113.10/zhxyomsserver/zhxyoms/buyercart/operateCart" + "?sign=" + sign + "&timestamp=" + timestamp + "&params=" + params);
        OkHttpUtils
                .get()
                .url("http://203.0.113.10/zhxyomsserver/zhxyoms/buyercart/operateCart")
                .addParams("sign", sign)
                .addParams("accessToken", accessToken)
                .addParams("timestamp", timestamp)
                .addParams("params", params)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        Gson gson = new Gson();
                        String result = response.body().string().trim();
                        Logger.i("同步购物车返回值：" + result);
                        if (!StringUtils.isNullOrEmpty(result)) {
                            ReturnModel returnModel = gson.fromJson(result, new TypeToken<ReturnModel>() {
                            }.getType());
                            return returnModel;
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }
                });
    }

    /**
     * Holder class, so the instance is created lazily on the first getInstance call.
     */
    static class SingleHolder {
        private static final BuyerCartSkuManager instance = new BuyerCartSkuManager();
    }
}
