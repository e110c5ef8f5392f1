/*
 * Sends permission results back to a SkillServiceAddPhotoActivity: request code 1 calls
 * requestCameraSuccess on grant and requestCameraFailed on denial, and other codes are ignored.
 * needShowRationale returns false for every code, and rationale does nothing.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class SkillServiceAddPhotoActivity$$PermissionProxy implements PermissionProxy<SkillServiceAddPhotoActivity> {


    @Override
    public void grant(SkillServiceAddPhotoActivity target, int requestCode) {
        // The activity must request with code 1 for a grant to reach requestCameraSuccess.
        switch (requestCode) {
            case 1:
                target.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(SkillServiceAddPhotoActivity target, int requestCode) {
        // Uses the same code 1 as grant, so one request reaches exactly one of the two handlers.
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
        // Every branch falls through to the final return.
        switch (requestCode) {
            case 1:
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void rationale(SkillServiceAddPhotoActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                break;
            default:
                break;
        }
    }
}
