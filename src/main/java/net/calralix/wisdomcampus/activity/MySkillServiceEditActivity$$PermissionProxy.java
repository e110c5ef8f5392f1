/*
 * Routes the permission library's results to MySkillServiceEditActivity: for request code 1 a
 * grant calls requestCameraSuccess and a denial calls requestCameraFailed, while every other code
 * does nothing.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class MySkillServiceEditActivity$$PermissionProxy implements PermissionProxy<MySkillServiceEditActivity> {
    public MySkillServiceEditActivity$$PermissionProxy() {
    }

    public void grant(MySkillServiceEditActivity target, int requestCode) {
        switch(requestCode) {
            case 1:
                target.requestCameraSuccess();
            default:
        }
    }

    public void denied(MySkillServiceEditActivity target, int requestCode) {
        switch(requestCode) {
            case 1:
                target.requestCameraFailed();
            default:
        }
    }

    /**
     * No request code asks for a rationale, so rationale below has no action for any code.
     */
    public boolean needShowRationale(int requestCode) {
        switch(requestCode) {
            default:
                return false;
        }
    }

    public void rationale(MySkillServiceEditActivity target, int requestCode) {
        switch(requestCode) {
            default:
        }
    }
}
