/*
 * Dispatches MPermissions results to GroupDynamicCommentPublishActivity by request code: code 1
 * calls requestCameraSuccess when granted and requestCameraFailed when denied, and other codes are
 * ignored.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class GroupDynamicCommentPublishActivity$$PermissionProxy implements PermissionProxy<GroupDynamicCommentPublishActivity> {

    @Override
    public void grant(GroupDynamicCommentPublishActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(GroupDynamicCommentPublishActivity target, int requestCode) {

        switch (requestCode) {
            case 1:
                target.requestCameraFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(GroupDynamicCommentPublishActivity target, int requestCode) {

    }

    /**
     * Returns false for every code, and rationale does nothing, so no explanation step is offered
     * before the request.
     */
    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }
}
