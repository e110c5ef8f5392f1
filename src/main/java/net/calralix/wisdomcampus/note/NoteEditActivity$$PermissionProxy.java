/*
 * Routes runtime-permission results for NoteEditActivity as an MPermissions proxy. Under request
 * code 1 a grant calls requestCameraSuccess and a denial calls requestCameraFailed; other codes
 * are ignored. No rationale is ever asked for, so rationale does nothing.
 */
package net.calralix.wisdomcampus.note;

import com.zhy.m.permission.PermissionProxy;

public class NoteEditActivity$$PermissionProxy implements PermissionProxy<NoteEditActivity> {


    @Override
    public void grant(NoteEditActivity source, int requestCode) {
        // 1 equals NoteEditActivity's REQUEST_CODE_PERMISSION_PHOTO_PICKER, so the two values must
        // stay equal.
        if(requestCode == 1) 
            source.requestCameraSuccess();
    }

    @Override
    public void denied(NoteEditActivity source, int requestCode) {
        if(requestCode == 1) 
            source.requestCameraFailed();
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(NoteEditActivity source, int requestCode) {
    }
}
