/*
 * Routes permission results for SecondFragment: request code 1 calls requestCallSuccess when
 * granted and requestCallFailed when denied. Other codes are ignored, and no rationale is ever
 * shown.
 */
package net.calralix.wisdomcampus.supermarket.fragment;

import com.zhy.m.permission.PermissionProxy;

public class SecondFragment$$PermissionProxy implements PermissionProxy<SecondFragment> {


  @Override
  public void grant(SecondFragment target, int requestCode) {
    if (requestCode == 1) {
      target.requestCallSuccess();
    }
  }

  @Override
  public void denied(SecondFragment target, int requestCode) {
    if (requestCode == 1) {
      target.requestCallFailed();
    }
  }

  @Override
  public boolean needShowRationale(int requestCode){
    return false;
  }

  @Override
  public void rationale(SecondFragment target, int requestCode){

  }

}
