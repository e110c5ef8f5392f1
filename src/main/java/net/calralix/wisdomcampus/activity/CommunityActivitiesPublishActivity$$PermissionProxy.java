/*
 * Sends permission results for request code 1 to the publish activity. A grant calls
 * requestCameraSuccess and a denial calls requestCameraFailed; other codes are ignored.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class CommunityActivitiesPublishActivity$$PermissionProxy implements PermissionProxy<CommunityActivitiesPublishActivity> {
    @Override
    public void grant(CommunityActivitiesPublishActivity target, int requestCode) {
        if (requestCode == 1) {
            target.requestCameraSuccess();
        }
    }

    @Override
    public void denied(CommunityActivitiesPublishActivity target, int requestCode) {
        if (requestCode == 1) {
            target.requestCameraFailed();
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // No rationale is ever asked for, whatever the code, so rationale is never used.
        if (requestCode == 1) {
            return false;
        }
        return false;
    }

    @Override
    public void rationale(CommunityActivitiesPublishActivity target, int requestCode) {
    }
}
