/*
 * Routes permission results for GroupApplyActivity by request code. Code 1 calls
 * requestCameraSuccess when granted and requestCameraFailed when denied, any other code does
 * nothing, and no rationale step is ever asked for.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class GroupApplyActivity$$PermissionProxy implements PermissionProxy<GroupApplyActivity> {
  @Override
  public void grant(GroupApplyActivity target, int requestCode) {
    if (requestCode == 1) {
      target.requestCameraSuccess();
    }
  }

  @Override
  public void denied(GroupApplyActivity target, int requestCode) {
    if (requestCode == 1) {
      target.requestCameraFailed();
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }

  @Override
  public void rationale(GroupApplyActivity target, int requestCode) {
  }
}
