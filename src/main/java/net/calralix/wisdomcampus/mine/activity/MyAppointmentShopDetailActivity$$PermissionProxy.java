/*
 * Routes permission results for request code 1 to MyAppointmentShopDetailActivity: a grant calls
 * requestCallSuccess and a denial calls requestCallFailed. Any other code does nothing, and
 * needShowRationale returns false for every code, so no rationale step ever runs.
 */
package net.calralix.wisdomcampus.mine.activity;

import com.zhy.m.permission.PermissionProxy;

public class MyAppointmentShopDetailActivity$$PermissionProxy implements PermissionProxy<MyAppointmentShopDetailActivity> {
  @Override
  public void grant(final MyAppointmentShopDetailActivity target, final int requestCode) {
    switch(requestCode) {
      case 1:
      target.requestCallSuccess();
      break;
      default:break;
    }
  }

  @Override
  public void denied(final MyAppointmentShopDetailActivity target, final int requestCode) {
    switch(requestCode) {
      case 1:
      target.requestCallFailed();
      break;
      default:break;
    }
  }

  @Override
  public boolean needShowRationale(final int requestCode) {
    switch(requestCode) {
      case 1:
      return false;
      default:return false;
    }
  }

  @Override
  public void rationale(final MyAppointmentShopDetailActivity target, final int requestCode) {
    switch(requestCode) {
      default:break;
    }
  }
}
