/*
 * Routes permission results for request code 1 to the activity's camera success or failure method
 * and ignores other codes; needShowRationale always returns false, so rationale is left empty.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class GroupDynamicPublishActivity$$PermissionProxy implements PermissionProxy<GroupDynamicPublishActivity> {

    @Override
    public void grant(GroupDynamicPublishActivity host, int requestCode) {
        if(requestCode == 1) {
            host.requestCameraSuccess();
        }
    }

    @Override
    public void denied(GroupDynamicPublishActivity host, int requestCode) {
        if(requestCode == 1) {
            host.requestCameraFailed();
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(GroupDynamicPublishActivity host, int requestCode) {

    }
}
