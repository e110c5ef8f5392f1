/*
 * Passes the results of a location-permission request to MarketFragment through the MPermissions
 * library. For request code 1, a grant calls requestLocationSuccess and a denial calls
 * requestLocationFailed. Any other code is ignored, and rationale is never requested.
 */
package net.calralix.wisdomcampus.market.fragment;

import com.zhy.m.permission.PermissionProxy;

public class MarketFragment$$PermissionProxy implements PermissionProxy<MarketFragment> {

    @Override
    public void grant(MarketFragment target, int requestCode) {
        switch (requestCode) {
            case 1: {
                target.requestLocationSuccess();
                break;
            }

        }
    }

    @Override
    public void denied(MarketFragment target, int requestCode) {
        switch (requestCode) {
            case 1: {
                target.requestLocationFailed();
                break;
            }

        }
    }

    @Override
    public void rationale(MarketFragment target, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
