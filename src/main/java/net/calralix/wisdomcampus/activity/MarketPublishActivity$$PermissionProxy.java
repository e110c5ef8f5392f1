/*
 * Connects MPermissions results to MarketPublishActivity: a grant for request code 1 calls
 * requestCameraSuccess and a denial calls requestCameraFailed, while any other code does nothing.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class MarketPublishActivity$$PermissionProxy implements PermissionProxy<MarketPublishActivity> {
    @Override
    public void grant(MarketPublishActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(MarketPublishActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCameraFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(MarketPublishActivity target, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // No code asks for a rationale, so the empty rationale method has no work to do.
        return false;
    }
}
