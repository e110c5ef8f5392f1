/*
 * Thin wrapper that forwards save, update, upsert, delete and load calls to the greenDAO dao given
 * at construction. Each List overload uses the dao's InTx variant, so the whole batch runs in one
 * transaction.
 */
package net.calralix.wisdomcampus.daoservice;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * 各表服务的公共操作，全部经由构造时传入的dao完成
 */
public class BaseService {
    protected AbstractDao mDao;

    public BaseService(AbstractDao dao) {
        this.mDao = dao;
    }

    public void save(Object entity) {
        mDao.insert(entity);
    }

    public void save(List entities) {
        mDao.insertInTx(entities);
    }

    public void update(Object entity) {
        mDao.update(entity);
    }

    public void update(List entities) {
        mDao.updateInTx(entities);
    }

    /**
     * 主键已存在时替换该行，否则插入
     */
    public void saveOrUpdate(Object entity) {
        mDao.insertOrReplace(entity);
    }

    public void saveOrUpdate(List entities) {
        mDao.insertOrReplaceInTx(entities);
    }

    public void delete(Object entity) {
        mDao.delete(entity);
    }

    public void delete(List entities) {
        mDao.deleteInTx(entities);
    }

    public void deleteAll() {
        mDao.deleteAll();
    }

    /**
     * The list is returned with an unchecked cast to whatever T the caller expects, so a wrong T
     * fails only when elements are read.
     */
    public <T> List<T> queryAll() {
        return mDao.loadAll();
    }
}
