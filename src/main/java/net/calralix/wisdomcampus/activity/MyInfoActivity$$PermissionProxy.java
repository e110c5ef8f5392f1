/*
 * Routes MPermissions results for MyInfoActivity by request code. A grant for code 1 calls
 * requestCameraSuccess and a denial calls requestCameraFailed. All other codes are ignored.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class MyInfoActivity$$PermissionProxy implements PermissionProxy<MyInfoActivity>  {

    @Override
    public void grant(MyInfoActivity t, int requestCode) {
        switch (requestCode)  {
            case 1:
                t.requestCameraSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(MyInfoActivity t, int requestCode) {
        switch (requestCode)  {
            case 1:
                t.requestCameraFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void rationale(MyInfoActivity t, int requestCode) {
        switch (requestCode)  {
            default:
                break;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Every request code answers false here, so no code is reported as needing a rationale
        // before a request.
        switch (requestCode)  {
            default:
                return false;
        }
    }

}
