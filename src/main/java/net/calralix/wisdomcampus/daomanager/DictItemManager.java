/*
 * Lazily created singleton that passes dictionary-item reads, bulk writes and deletion to the
 * service obtained from DatabaseUtil. The first getInstance call loads SingleHolder, and its
 * static initializer runs the private constructor once. The constructor fills the static service
 * field only if it is still null, so every later call reaches that one service. Apart from the
 * null check in saveOrUpdate, each method forwards its arguments and returns the service result
 * unchanged.
 */
package net.calralix.wisdomcampus.daomanager;

import java.util.List;

import net.calralix.wisdomcampus.dao.DatabaseUtil;
import net.calralix.wisdomcampus.daoservice.DictItemService;
import net.calralix.wisdomcampus.model.DictItem;

public class DictItemManager {
    /**
     * Static and set once by the constructor, then read by every method. All methods are instance
     * methods reached only through getInstance, so the field is filled before any of them runs.
     */
    private static DictItemService dictItemService;

    /**
     * Holder idiom: the class initializer runs on first access, so creation is deferred and
     * happens once even when several threads call getInstance.
     */
    static class SingleHolder {
        private static final DictItemManager instance = new DictItemManager();

    }

    private DictItemManager() {
        if (dictItemService == null) {
            dictItemService = DatabaseUtil.getDictItemService();
        }
    }

    public static DictItemManager getInstance() {
        return SingleHolder.instance;
    }

    public List<DictItem> queryAll() {
        return dictItemService.queryAll();
    }

    public DictItem queryById(int id) {
        return dictItemService.queryById(id);
    }

    /**
     * Returns false only for a null list, and then nothing is written. An empty list still reaches
     * the service and yields true.
     */
    public boolean saveOrUpdate(List<DictItem> items) {
        if (items != null) {
            dictItemService.saveOrUpdate(items);
            return true;
        }
        return false;
    }

    public void clear() {
        dictItemService.deleteAll();
    }

    public List<DictItem> queryUnitType() {
        return dictItemService.queryUnitType();
    }

    public List<DictItem> querySkillServiceType() {
        return dictItemService.querySkillServiceType();
    }

    public List<DictItem> querySkillHelpType() {
        return dictItemService.querySkillHelpType();
    }

    public List<DictItem> queryGoodsType() {
        return dictItemService.queryGoodsType();
    }

    public List<DictItem> queryLabelByGoodsType(long id) {
        return dictItemService.queryLabelByGoodsType(id);
    }

    public List<DictItem> queryCircleType() {
        return dictItemService.queryCircleType();
    }

    public List<DictItem> queryOrderStatus() {
        return dictItemService.queryOrderStatus();
    }

    /**
     * Overload of the int version: a long argument such as a parent id selects this one, while an
     * int argument selects the other.
     */
    public DictItem queryById(long parentId) {
        return dictItemService.queryById(parentId);
    }

    public List<DictItem> queryOrderType() {
        return dictItemService.queryOrderType();
    }

    public List<DictItem> queryCarrierType() {
        return dictItemService.queryCarrierType();
    }

    public List<DictItem> queryCommunityActivityType() {
        return dictItemService.queryCommunityActivityType();
    }

    public List<DictItem> queryMarketShopType() {
        return dictItemService.queryMarketShopType();
    }
    public List<DictItem> queryByCode(String code) {
        return dictItemService.queryByCode(code);
    }
    public List<DictItem> queryMarketShopCategory(){
        return dictItemService.queryMarketShopCategory();
    }
}
