/*
 * Routes permission results from MPermissions to SkillServiceAddCommentActivity. For request code
 * 1, a grant calls requestCameraSuccess and a denial calls requestCameraFailed; any other code is
 * ignored. No rationale step ever runs, because needShowRationale returns false for every code and
 * rationale does nothing.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class SkillServiceAddCommentActivity$$PermissionProxy implements PermissionProxy<SkillServiceAddCommentActivity> {


    @Override
    public void grant(SkillServiceAddCommentActivity target, int requestCode) {
        // Code 1 matches REQUEST_CODE_PERMISSION_PHOTO_PICKER, the only code the activity uses
        // when it asks for permissions.
        switch (requestCode) {
            case 1:
                target.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(SkillServiceAddCommentActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCameraFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            case 1:
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void rationale(SkillServiceAddCommentActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                break;
            default:
                break;
        }
    }
}
