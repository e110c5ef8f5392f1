/*
 * Routes permission results for GroupActivityPublishActivity by request code. Code 1, which its
 * photo-picker request uses, goes to requestCameraSuccess when granted and to requestCameraFailed
 * when denied; other codes are ignored and no rationale is ever shown.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class GroupActivityPublishActivity$$PermissionProxy implements PermissionProxy<GroupActivityPublishActivity> {
  @Override
  public void grant(GroupActivityPublishActivity target, int requestCode) {
    if(requestCode==1) {
      target.requestCameraSuccess();
    }
  }
  @Override
  public void denied(GroupActivityPublishActivity target, int requestCode) {
    if(requestCode==1) {
      target.requestCameraFailed();
    }
  }
  @Override
  public void rationale(GroupActivityPublishActivity target, int requestCode) {
  }
  @Override
  public boolean needShowRationale(int requestCode) {
    boolean flag = false;
    return flag;
  }
}
