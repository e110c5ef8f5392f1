/*
 * Routes permission results for EmpSendingDetailActivity by request code: when code 1 is granted
 * it calls requestCallSuccess, and when it is denied it calls requestCallFailed. Any other code is
 * ignored, and no rationale is ever asked for.
 */
package net.calralix.wisdomcampus.market.activity;

import com.zhy.m.permission.PermissionProxy;

public class EmpSendingDetailActivity$$PermissionProxy implements PermissionProxy<EmpSendingDetailActivity> {

    @Override
    public void grant(EmpSendingDetailActivity source, int requestCode) {
        if (requestCode == 1) {
            source.requestCallSuccess();
        }
    }

    @Override
    public void denied(EmpSendingDetailActivity source, int requestCode) {
        if (requestCode == 1) {
            source.requestCallFailed();
        }
    }

    @Override
    public void rationale(EmpSendingDetailActivity source, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

}
