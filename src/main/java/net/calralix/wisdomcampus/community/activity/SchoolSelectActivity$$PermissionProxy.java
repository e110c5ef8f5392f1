/*
 * Routes MPermissions results for SchoolSelectActivity by request code. Code 1, the location
 * request, calls requestLocationSuccess on grant and requestLocationFailed on denial; any other
 * code is ignored.
 */
package net.calralix.wisdomcampus.community.activity;

import com.zhy.m.permission.PermissionProxy;

public class SchoolSelectActivity$$PermissionProxy implements PermissionProxy<SchoolSelectActivity> {

  @Override
  public void grant(SchoolSelectActivity target, int requestCode) {
    switch (requestCode) {
      case 1: {
        target.requestLocationSuccess();
      } break;
      default:
        break;
    }
  }

  @Override
  public void denied(SchoolSelectActivity target, int requestCode) {
    switch (requestCode) {
      case 1: {
        target.requestLocationFailed();
      } break;
      default:
        break;
    }
  }

  @Override
  public void rationale(SchoolSelectActivity target, int requestCode) {
    switch (requestCode) {
      case 1: {
        break;
      }
      default:
        break;
    }
  }

  /**
   * Returns false for every code, so no explanation step runs before permissions are asked.
   */
  @Override
  public boolean needShowRationale(int requestCode) {
    switch (requestCode) {
      case 1:
        return false;
      default:
        return false;
    }
  }

}
