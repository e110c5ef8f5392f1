/*
 * Routes the permission library's callbacks for DiscoverPublishActivity by request code. Code 1,
 * the activity's photo-picker request, calls requestCameraSuccess on grant and requestCameraFailed
 * on denial, and every other code is ignored. needShowRationale answers false for all codes, so
 * rationale is left with nothing to do. The value 1 must match
 * REQUEST_CODE_PERMISSION_PHOTO_PICKER in the activity.
 */
package net.calralix.wisdomcampus.discover.activity;

import com.zhy.m.permission.PermissionProxy;

public class DiscoverPublishActivity$$PermissionProxy implements PermissionProxy<DiscoverPublishActivity> {

    @Override
    public void grant(DiscoverPublishActivity source, int requestCode) {
        switch(requestCode) {
        case 1:
            source.requestCameraSuccess();
            break;
        default:
            break;
        }
    }

    @Override
    public void denied(DiscoverPublishActivity source, int requestCode) {
        switch(requestCode) {
        case 1:
            source.requestCameraFailed();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch(requestCode) {
        case 1:
            return false;
        default:
            break;
        }
        return false;
    }

    @Override
    public void rationale(DiscoverPublishActivity source, int requestCode) {
        switch(requestCode) {
        case 1:
            break;
        default:
            break;
        }
    }
}
