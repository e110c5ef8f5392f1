/*
 * Routes permission results for request code 1 to the activity: a grant calls requestCameraSuccess
 * and a denial calls requestCameraFailed. Any other code does nothing, no rationale is ever asked
 * for, and rationale does nothing.
 */
package net.calralix.wisdomcampus.market.activity;

import com.zhy.m.permission.PermissionProxy;

public class ShopApplyEditActivity$$PermissionProxy implements PermissionProxy<ShopApplyEditActivity> {
  @Override
  public void grant(ShopApplyEditActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
        target.requestCameraSuccess();
        break;
    }
  }

  @Override
  public void denied(ShopApplyEditActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
        target.requestCameraFailed();
        break;
    }
  }

  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      case 1:
        return false;
    }
    return false;
  }

  @Override
  public void rationale(ShopApplyEditActivity target, int requestCode) {

  }
}
