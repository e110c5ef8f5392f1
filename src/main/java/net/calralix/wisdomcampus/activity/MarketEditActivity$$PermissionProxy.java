/*
 * Dispatches MPermissions callbacks for MarketEditActivity by request code. Only code 1 has
 * handlers: a grant calls requestCameraSuccess and a denial calls requestCameraFailed. No code
 * ever asks for a rationale, and every other code is ignored.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class MarketEditActivity$$PermissionProxy implements PermissionProxy<MarketEditActivity> {

    @Override
    public void grant(MarketEditActivity activity, int requestCode) {
        // Code 1 matches REQUEST_CODE_PERMISSION_PHOTO_PICKER, the value used in the activity's
        // @PermissionGrant and @PermissionDenied annotations.
        switch (requestCode) {
            case 1: {
                activity.requestCameraSuccess();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode) {
            case 1: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public void rationale(MarketEditActivity activity, int requestCode) {
        switch (requestCode) {
            case 1: {
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void denied(MarketEditActivity activity, int requestCode) {
        switch (requestCode) {
            case 1: {
                activity.requestCameraFailed();
                break;
            }
            default: {
                break;
            }
        }
    }
}
