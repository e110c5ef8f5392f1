/*
 * Routes MPermissions results for request code 1 to CartAppointmentActivity: a grant calls
 * requestCallSuccess, a denial calls requestCallFailed, and any other code is ignored. No
 * rationale is ever requested, so rationale does nothing.
 */
package net.calralix.wisdomcampus.market2.activity;

import com.zhy.m.permission.PermissionProxy;

public class CartAppointmentActivity$$PermissionProxy implements PermissionProxy<CartAppointmentActivity> {
  @Override
  public void grant(CartAppointmentActivity source, int requestCode) {
      if (requestCode == 1) {
        source.requestCallSuccess();
      }
  }

  @Override
  public void denied(CartAppointmentActivity source, int requestCode) {
      if (requestCode == 1) {
        source.requestCallFailed();
      }
  }

  @Override
  public boolean needShowRationale(int code) {
      return false;
  }

  @Override
  public void rationale(CartAppointmentActivity source, int requestCode) {
      
  }
}
