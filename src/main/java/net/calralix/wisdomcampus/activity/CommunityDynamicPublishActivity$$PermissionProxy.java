/*
 * Routes runtime-permission results for the publish screen by request code. For code 1, a grant
 * calls requestCameraSuccess and a denial calls requestCameraFailed. Any other code does nothing,
 * and no rationale is ever requested.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class CommunityDynamicPublishActivity$$PermissionProxy implements PermissionProxy<CommunityDynamicPublishActivity> {
    @Override
    public void grant(CommunityDynamicPublishActivity target, int requestCode) {
        switch(requestCode) {
            case 1:
                target.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(CommunityDynamicPublishActivity target, int requestCode) {
        switch(requestCode) {
            case 1:
                target.requestCameraFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(CommunityDynamicPublishActivity target, int requestCode) {
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
