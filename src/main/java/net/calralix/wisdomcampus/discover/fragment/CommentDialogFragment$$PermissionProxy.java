/*
 * Routes runtime-permission results to a CommentDialogFragment by request code. For code 1, a
 * grant calls requestCameraSuccess and a denial calls requestCameraFailed; any other code does
 * nothing. No rationale is ever requested, because needShowRationale returns false for every code.
 */
package net.calralix.wisdomcampus.discover.fragment;

import com.zhy.m.permission.PermissionProxy;

public class CommentDialogFragment$$PermissionProxy implements PermissionProxy<CommentDialogFragment> {


    @Override
    public void grant(CommentDialogFragment target, int requestCode) {
        switch (requestCode){
            case 1:
                target.requestCameraSuccess();
                break;
        }
    }

    @Override
    public void denied(CommentDialogFragment target, int requestCode) {
        switch (requestCode){
            case 1:
                target.requestCameraFailed();
                break;
        }
    }

    @Override
    public void rationale(CommentDialogFragment target, int requestCode) {

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

}
