/*
 * Keeps the application context in a static field for app-wide access, and holds a shop id and a
 * list of cart items in memory. At startup it makes eight InitComponentService start calls, with
 * third-party component setup first.
 */
package net.calralix.wisdomcampus.application;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.calralix.wisdomcampus.model.skill.OmsSku;
import net.calralix.wisdomcampus.service.InitComponentService;

/**
 * 程序入口：保存全局Context，并启动初始化服务
 */
public class App extends Application {

    /**
     * Set in onCreate, so getContext returns null if it is called before the application has been
     * created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    // 最近离开的店铺页的购物车商品，供商品详情页恢复
    private List<OmsSku> omsSkuList = new ArrayList<>();
    /**
     * Defaults to 0 until setShopId is called.
     */
    private int shopId;

    public List<OmsSku> getOmsSkuList() {
        return omsSkuList;
    }

    /**
     * Stores the given list itself. Passing null makes getOmsSkuList return null instead of the
     * initial empty list.
     */
    public void setOmsSkuList(List<OmsSku> omsSkuList) {
        this.omsSkuList = omsSkuList;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the service start calls below, so anything they reach through
        // App.getContext already sees a value.
        context = getApplicationContext();

        // 第三方组件（日志、数据库、网络、图片）先于其它任务初始化
        InitComponentService.startActionInitComponent(this);
        InitComponentService.startActionInitJpush(this);
        InitComponentService.startActionInitBDMap(this);
        InitComponentService.startActionLoginCheck(this);
        InitComponentService.startActionSafeDegree(this);
        InitComponentService.startActionSkillType(this);
        InitComponentService.startActionAppFunction(this);
        InitComponentService.startActionInitGroup(this);
    }
}
