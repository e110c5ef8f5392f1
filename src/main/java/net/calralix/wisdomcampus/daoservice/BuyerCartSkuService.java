/*
 * Looks up cart SKU rows by user id, shop id and SKU through the inherited greenDAO mDao. Each
 * method runs one AND-joined query and casts the raw list or unique result. The shop id splits
 * rows three ways: exactly 1 in listCartGoods, greater than 1 in listCart, or a caller-given value
 * in the list overloads.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.BuyerCartSkuDao;
import net.calralix.wisdomcampus.model.User;
import net.calralix.wisdomcampus.model.market.BuyerCartSku;
import net.calralix.wisdomcampus.utils.StringUtils;

import org.greenrobot.greendao.AbstractDao;

public class BuyerCartSkuService extends BaseService {
    public BuyerCartSkuService(AbstractDao dao) {
        super(dao);
    }

    public List<BuyerCartSku> listCartGoods(String userId) {
        // Returns only this user's rows whose shop id is exactly 1.
        return (List<BuyerCartSku>) this.mDao.queryBuilder().where(BuyerCartSkuDao.Properties.UserId.eq(userId), BuyerCartSkuDao.Properties.ShopId.eq(1)).list();
    }

    public List<BuyerCartSku> listCart(String userId) {
        // The test is strictly greater than 1, so rows with shop id 1, 0 or a negative id are left
        // out.
        return (List<BuyerCartSku>) this.mDao.queryBuilder().where(BuyerCartSkuDao.Properties.UserId.eq(userId), BuyerCartSkuDao.Properties.ShopId.gt(1)).list();
    }


    public List<BuyerCartSku> list(String userId) {
        // A null or empty userId is queried as the empty string, so rows saved with an empty user
        // id come back.
        if(StringUtils.isNullOrEmpty(userId)){
            return (List<BuyerCartSku>) this.mDao.queryBuilder().where(BuyerCartSkuDao.Properties.UserId.eq("")).list();
        }else{
            return (List<BuyerCartSku>) this.mDao.queryBuilder().where(BuyerCartSkuDao.Properties.UserId.eq(userId)).list();
        }
    }

    public List<BuyerCartSku> list(String userId, int shopId) {
        return (List<BuyerCartSku>) this.mDao.queryBuilder().where(BuyerCartSkuDao.Properties.UserId.eq(userId), BuyerCartSkuDao.Properties.ShopId.eq(shopId)).list();
    }

    public List<BuyerCartSku> list(User loginedUser, int shopId) {
        // With no logged-in user the user filter is dropped, so this shop's rows for every user
        // are returned.
        if (loginedUser == null) {
            return (List<BuyerCartSku>) this.mDao.queryBuilder().where(BuyerCartSkuDao.Properties.ShopId.eq(shopId)).list();
        }
        return (List<BuyerCartSku>) this.mDao.queryBuilder().where(BuyerCartSkuDao.Properties.UserId.eq(loginedUser.getUserId()), BuyerCartSkuDao.Properties.ShopId.eq(shopId)).list();
    }

    public BuyerCartSku getBySku(String sku, String userId) {
        // unique() returns null when this user has no row for the SKU and throws DaoException if
        // there are several.
        BuyerCartSku cartSku = (BuyerCartSku) this.mDao.queryBuilder().where(BuyerCartSkuDao.Properties.Sku.eq(sku), BuyerCartSkuDao.Properties.UserId.eq(userId)).unique();
        return cartSku;
    }
}
