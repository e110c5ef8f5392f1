/*
 * Routes runtime-permission results to SelledDetailActivity: request code 1 goes to
 * requestCallSuccess when granted and to requestCallFailed when denied, and every other code is
 * ignored.
 */
package net.calralix.wisdomcampus.order.activity;

import com.zhy.m.permission.PermissionProxy;

public class SelledDetailActivity$$PermissionProxy implements PermissionProxy<SelledDetailActivity> {
    @Override
    public void denied(SelledDetailActivity source, int requestCode) {

        switch (requestCode){
            case 1:
                source.requestCallFailed();
                break;
            default:
        }
    }

    @Override
    public void grant(SelledDetailActivity source, int requestCode) {

        switch (requestCode){
            case 1:
                source.requestCallSuccess();
                break;
            default:
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Always false, so no rationale step runs before the request; rationale() therefore does
        // nothing even for code 1.
        return false;
    }

    @Override
    public void rationale(SelledDetailActivity target, int requestCode) {

        switch (requestCode){
            case 1:

                break;
            default:
        }
    }
}
