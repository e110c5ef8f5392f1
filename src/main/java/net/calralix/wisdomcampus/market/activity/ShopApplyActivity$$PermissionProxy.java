/*
 * Routes permission outcomes to ShopApplyActivity: request code 1 calls requestCameraSuccess when
 * granted and requestCameraFailed when denied. Any other code is ignored, needShowRationale always
 * answers false, and rationale does nothing for any code.
 */
package net.calralix.wisdomcampus.market.activity;

import com.zhy.m.permission.PermissionProxy;

public class ShopApplyActivity$$PermissionProxy implements PermissionProxy<ShopApplyActivity> {
    public void grant(ShopApplyActivity target, int requestCode) {
        switch (requestCode) {
            case 1: {
                target.requestCameraSuccess();
                break;
            }
        }
    }

    public boolean needShowRationale(int requestCode) {
        return false;
    }

    public void denied(ShopApplyActivity target, int requestCode) {
        switch (requestCode) {
            case 1: {
                target.requestCameraFailed();
                break;
            }
        }
    }

    public void rationale(ShopApplyActivity target, int requestCode) {
        switch (requestCode) {
        }
    }
}
