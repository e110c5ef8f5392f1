/*
 * Routes permission results for the lost-item publish screen: request code 1 sends a grant to
 * requestCameraSuccess and a denial to requestCameraFailed, other codes are ignored, and no
 * rationale step is ever requested.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class LostPublishActivity$$PermissionProxy implements PermissionProxy<LostPublishActivity> {
  @Override
  public void grant(LostPublishActivity target, int requestCode) {
    if(requestCode == 1){
      target.requestCameraSuccess();
    }
  }

  @Override
  public void denied(LostPublishActivity target, int requestCode) {
    if(requestCode == 1){
      target.requestCameraFailed();
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }

  @Override
  public void rationale(LostPublishActivity target, int requestCode) {
  }
}
