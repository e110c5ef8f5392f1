/*
 * Routes the permission library's callbacks for GroupCommentPublishActivity by request code. Code
 * 1, the photo request, calls requestCameraSuccess when granted and requestCameraFailed when
 * denied, and any other code is ignored.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class GroupCommentPublishActivity$$PermissionProxy implements PermissionProxy<GroupCommentPublishActivity> {

  @Override
  public void grant(GroupCommentPublishActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
        target.requestCameraSuccess();
        break;
      default:
        break;
    }
  }

  @Override
  public void denied(GroupCommentPublishActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
        target.requestCameraFailed();
        break;
      default:
        break;
    }
  }

  @Override
  public void rationale(GroupCommentPublishActivity target, int requestCode) {
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    // No rationale is ever asked for, so rationale() stays empty and a denial goes straight to
    // denied().
    switch (requestCode) {
      case 1:
        return false;
      default:
        break;
    }
    return false;
  }
}
