/*
 * Forwards the permission results for request code 1 to the activity: a grant calls
 * requestCameraSuccess and a denial calls requestCameraFailed. Other codes are ignored, and no
 * rationale step ever runs.
 */
package net.calralix.wisdomcampus.settings.activity;

import com.zhy.m.permission.PermissionProxy;

public class ChangeMobileWithoutNoActivity$$PermissionProxy implements PermissionProxy<ChangeMobileWithoutNoActivity> {

    @Override
    public void grant(ChangeMobileWithoutNoActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCameraSuccess();
                break;
        }
    }
    @Override
    public void denied(ChangeMobileWithoutNoActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCameraFailed();
                break;
        }
    }
    @Override
    public void rationale(ChangeMobileWithoutNoActivity target, int requestCode) {

    }
    @Override
    public boolean needShowRationale(int requestCode) {
        boolean result = false;
        switch (requestCode) {

        }
        return result;
    }
}
