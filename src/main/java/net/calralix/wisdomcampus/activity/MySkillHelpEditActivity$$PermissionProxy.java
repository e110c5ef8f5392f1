/*
 * Routes permission outcomes for MySkillHelpEditActivity by request code: for code 1 a grant calls
 * requestCameraSuccess and a denial calls requestCameraFailed, while any other code does nothing.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class MySkillHelpEditActivity$$PermissionProxy implements PermissionProxy<MySkillHelpEditActivity> {
  @Override
  public void grant(MySkillHelpEditActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
        target.requestCameraSuccess();
        break;
    }
  }

  @Override
  public void denied(MySkillHelpEditActivity target, int requestCode) {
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
        break;
    }
    // Every code, including 1, reports that no rationale is needed, which leaves rationale below
    // with nothing to do.
    return false;
  }

  @Override
  public void rationale(MySkillHelpEditActivity target, int requestCode) {
    switch (requestCode) {
      case 1:
        break;
    }
  }
}
