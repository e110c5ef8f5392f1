/*
 * Routes permission results for LocationActivity by request code. A grant for code 1 calls
 * requestLocationSuccess, and a denial calls requestLocationFailed.
 */
package net.calralix.wisdomcampus.market2.activity;

import com.zhy.m.permission.PermissionProxy;

public class LocationActivity$$PermissionProxy implements PermissionProxy<LocationActivity> {

    @Override
    public void grant(LocationActivity target, int requestCode) {
        switch(requestCode) {
            case 1:
                target.requestLocationSuccess();
                break;
        }
    }

    @Override
    public void denied(LocationActivity target, int requestCode) {
        switch(requestCode) {
            case 1:
                target.requestLocationFailed(); // @PermissionDenied.
                break;
        }
    }

    /**
     * Returns false for every request code, so no rationale is ever requested, and rationale below
     * does nothing for any code.
     */
    @Override
    public boolean needShowRationale(int requestCode) {
        switch(requestCode) {
            default:
                return false;
        }
    }

    @Override
    public void rationale(LocationActivity target, int requestCode) {
        switch(requestCode) {
            default:
                break;
        }
    }

}
