/*
 * Routes permission results for EmpStepTwoActivity by request code: on code 1, a grant calls
 * requestCameraSuccess and a denial calls requestCameraFailed, while other codes do nothing.
 */
package net.calralix.wisdomcampus.market.activity;

import com.zhy.m.permission.PermissionProxy;

public class EmpStepTwoActivity$$PermissionProxy implements PermissionProxy<EmpStepTwoActivity> {
    @Override
    public void grant(EmpStepTwoActivity source, int requestCode) {
        // Code 1 matches REQUEST_CODE_PERMISSION_PHOTO_PICKER in the activity.
        switch (requestCode) {
            case 1:
                source.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(EmpStepTwoActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.requestCameraFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // No rationale is ever requested, so rationale below stays empty.
        return false;
    }

    @Override
    public void rationale(EmpStepTwoActivity source, int requestCode) {
    }
}
