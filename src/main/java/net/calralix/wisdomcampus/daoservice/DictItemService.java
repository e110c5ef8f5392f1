/*
 * Reads DictItem rows grouped by a dictionary code string through the inherited greenDAO mDao.
 * Most methods fix one code and return every item under it, some sorted by ascending sequence.
 * queryByCode takes the code from the caller, queryById fetches a single item, and
 * queryLabelByGoodsType combines the label code with a match on the item code.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import net.calralix.wisdomcampus.dao.DictItemDao;
import net.calralix.wisdomcampus.model.DictItem;

import org.greenrobot.greendao.AbstractDao;

public class DictItemService extends BaseService {
    public DictItemService(AbstractDao dao) {
        super(dao);
    }

    public List<DictItem> querySkillServiceType() {
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("skuServiceType")).orderAsc(DictItemDao.Properties.Sequence).list();
    }

    public List<DictItem> querySkillHelpType() {
        // Unlike the service-type query, this sets no order, so items come back in database order.
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("skuHelpType")).list();
    }

    public List<DictItem> queryGoodsType() {
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("goodsType")).orderAsc(DictItemDao.Properties.Sequence).list();
    }

    public List<DictItem> queryLabelByGoodsType(long goodsTypeId) {
        // Matches label items whose code is the literal all or the given goods type id. For
        // example, id 7 returns the items coded all together with those coded 7.
        return mDao.queryBuilder().where(DictItemDao.Properties.Code.in("all", goodsTypeId), DictItemDao.Properties.DictCode.eq("skuLabel")).list();
    }

    public List<DictItem> queryCircleType() {
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("circleType")).list();
    }

    public DictItem queryById(long id) {
        // unique() returns null when no item has this id.
        return (DictItem) mDao.queryBuilder().where(DictItemDao.Properties.Id.eq(id)).unique();
    }

    public List<DictItem> queryUnitType() {
        // This and the following fixed-code queries up to queryCommunityActivityType set no order.
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("unit")).list();
    }

    public List<DictItem> queryOrderStatus() {
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("orderStatus")).list();
    }

    public List<DictItem> queryOrderType() {
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("orderType")).list();
    }

    public List<DictItem> queryCarrierType() {
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("carrierType")).list();
    }

    public List<DictItem> queryCommunityActivityType() {
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("societyActivityType")).list();
    }

    public List<DictItem> queryMarketShopType() {
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("shopType")).orderAsc(DictItemDao.Properties.Sequence).list();
    }

    public List<DictItem> queryByCode(String dictCode) {
        // General form of the fixed-code queries, sorted by sequence. Passing shopType returns the
        // same list as queryMarketShopType.
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq(dictCode)).orderAsc(DictItemDao.Properties.Sequence).list();
    }


    public List<DictItem> queryMarketShopCategory() {
        // Sorted by ascending sequence, like the shop type query.
        return mDao.queryBuilder().where(DictItemDao.Properties.DictCode.eq("shopCategory")).orderAsc(DictItemDao.Properties.Sequence).list();
    }
}
