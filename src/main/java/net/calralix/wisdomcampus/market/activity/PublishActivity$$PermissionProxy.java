/*
 * Maps permission results for request code 1 onto PublishActivity's requestCameraSuccess (granted)
 * and requestCameraFailed (denied), the methods annotated with that code. Any other code is
 * ignored, and this proxy never asks for a rationale.
 */
package net.calralix.wisdomcampus.market.activity;

import com.zhy.m.permission.PermissionProxy;

public class PublishActivity$$PermissionProxy implements PermissionProxy<PublishActivity> {
    @Override
    public void grant(PublishActivity target, int requestCode) {
    switch (requestCode){
      case 1:
        target.requestCameraSuccess();
        break;
      default:
      break;
    }
    }

    @Override
    public void denied(PublishActivity target, int requestCode) {
    switch (requestCode){
      case 1:
        target.requestCameraFailed();
        break;
      default:
      break;
    }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        // Always false, so rationale below never has work to do.
        return false;

  }

    @Override
    public void rationale(PublishActivity targetActivity, int requestCode) {
  }

}
