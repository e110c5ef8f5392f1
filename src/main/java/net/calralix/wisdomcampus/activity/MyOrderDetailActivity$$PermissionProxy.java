/*
 * Bridges permission results from MPermissions to MyOrderDetailActivity: request code 1 goes to
 * requestCallSuccess when granted and to requestCallFailed when denied, and other codes are
 * ignored.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

/**
 * 权限代理类
 */
public class MyOrderDetailActivity$$PermissionProxy implements PermissionProxy<MyOrderDetailActivity> {

    @Override
    public void grant(MyOrderDetailActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCallSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(MyOrderDetailActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCallFailed();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for every request code, and rationale does nothing.
     */
    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(MyOrderDetailActivity target, int requestCode) {
    }

}
