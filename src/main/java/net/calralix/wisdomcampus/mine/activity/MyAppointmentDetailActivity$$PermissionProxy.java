/*
 * Routes permission results back to MyAppointmentDetailActivity. Request code 1 calls
 * requestCallSuccess when granted and requestCallFailed when denied. Any other code is ignored,
 * and no rationale is ever asked for.
 */
package net.calralix.wisdomcampus.mine.activity;

import com.zhy.m.permission.PermissionProxy;

public class MyAppointmentDetailActivity$$PermissionProxy implements PermissionProxy<MyAppointmentDetailActivity> {

    @Override
    public void grant(MyAppointmentDetailActivity source, int requestCode) {
      // This literal must match PERMISSION_CODE in the activity.
      if(requestCode==1){
        source.requestCallSuccess();
      }
    }

    @Override
    public void denied(MyAppointmentDetailActivity source, int requestCode) {
      if(requestCode==1){
        source.requestCallFailed();
      }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
      return false;
    }

    @Override
    public void rationale(MyAppointmentDetailActivity source, int requestCode) {

    }
}
