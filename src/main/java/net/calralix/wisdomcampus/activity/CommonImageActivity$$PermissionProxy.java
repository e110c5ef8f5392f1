package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

// Proxy 文件名 = 目标类名 + "$$PermissionProxy"
public class CommonImageActivity$$PermissionProxy implements PermissionProxy<CommonImageActivity> {

    @Override
    public void grant(CommonImageActivity target, int requestCode) {
        // The literal 1 must equal REQUEST_CODE_CHOOSE_PHOTO. Any other code is ignored.
        if (requestCode == 1) {
            // 调用时判断是否有   @PermissionGrant 注解且值为 1
            target.requestCameraSuccess();    // 调用其 它 注 解 方法
        }
    }

    @Override
    public void denied(CommonImageActivity target, int requestCode) {
        if (requestCode == 1) {
            // 调用时判断是否有   @PermissionDenied 注解且值为 1
            target.requestCameraFailed();    // 调用其 它 注 解 方法
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // There is no rationale step, so rationale is never needed.
        return false;
    }

    @Override
    public void rationale(CommonImageActivity target, int requestCode) {

    }

}
