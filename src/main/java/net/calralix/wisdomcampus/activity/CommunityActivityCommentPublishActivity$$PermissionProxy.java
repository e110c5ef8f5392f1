/*
 * Maps permission results for the comment publish activity to its handlers by request code. Only
 * code 1 does anything: a grant calls requestCameraSuccess and a denial calls requestCameraFailed,
 * matching the code used by choicePhotoWrapper.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class CommunityActivityCommentPublishActivity$$PermissionProxy implements PermissionProxy<CommunityActivityCommentPublishActivity> {
    @Override
    public void grant(CommunityActivityCommentPublishActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCameraSuccess();
        }
    }

    @Override
    public void denied(CommunityActivityCommentPublishActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
                target.requestCameraFailed();
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Returns false for every code, including code 1, so this proxy never asks for a rationale
        // to be shown.
        switch (requestCode) {
            case 1:
                return false;
        }
        return false;
    }

    @Override
    public void rationale(CommunityActivityCommentPublishActivity target, int requestCode) {
        switch (requestCode) {
            case 1:
        }
    }
}
