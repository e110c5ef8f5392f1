/*
 * Routes runtime-permission results for PurchaseDetailActivity to its handlers by request code.
 * Code 1 sends a grant to requestCallSuccess and a denial to requestCallFailed. No code triggers a
 * rationale, and needShowRationale returns false for every code.
 */
package net.calralix.wisdomcampus.order.activity;

import com.zhy.m.permission.PermissionProxy;

public class PurchaseDetailActivity$$PermissionProxy implements PermissionProxy<PurchaseDetailActivity> {

    @Override
    public void denied(final PurchaseDetailActivity activity, int requestCode) {
        switch (requestCode) {
            case 1:
                activity.requestCallFailed();
                break;
        }
    }

    @Override
    public void grant(final PurchaseDetailActivity activity, int requestCode) {
        switch (requestCode) {
            case 1:
                activity.requestCallSuccess();
                break;
        }
    }

    @Override
    public void rationale(final PurchaseDetailActivity activity, int requestCode) {
        switch (requestCode) {
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            default:
                return false;
        }
    }
}
