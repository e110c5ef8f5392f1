/*
 * Routes MPermissions results to SupermarketDetailActivity: request code 1 calls
 * requestCallSuccess when granted and requestCallFailed when denied, any other code does nothing,
 * and no rationale is ever shown because needShowRationale always returns false.
 */
package net.calralix.wisdomcampus.supermarket.activity;

import com.zhy.m.permission.PermissionProxy;

public class SupermarketDetailActivity$$PermissionProxy implements PermissionProxy<SupermarketDetailActivity>{

    @Override
    public void grant(SupermarketDetailActivity target, int requestCode) {
        switch (requestCode){
            case 1:
                target.requestCallSuccess();
                break;
        }
    }

    @Override
    public void denied(SupermarketDetailActivity target, int requestCode) {
        switch (requestCode){
            case 1:
                target.requestCallFailed();
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(SupermarketDetailActivity target, int requestCode) {

    }
}
