/*
 * Routes runtime permission results for the publish-help screen. Request code 1, the code that
 * screen uses for photo picking, calls requestCameraSuccess when granted or requestCameraFailed
 * when denied. Other codes do nothing, and no rationale is ever shown.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class SkillHelpPublishActivity$$PermissionProxy implements PermissionProxy<SkillHelpPublishActivity> {
  @Override
  public void grant(SkillHelpPublishActivity activity, int i) {
    if (i == 1) {
         activity.requestCameraSuccess();
      return;
    }
  }

  @Override
  public void denied(SkillHelpPublishActivity activity, int i) {
    if (i == 1) {
         activity.requestCameraFailed();
      return;
    }
  }

  @Override
  public boolean needShowRationale(int i) { 
    return false;
  }
  @Override
  public void rationale(SkillHelpPublishActivity activity, int i) { 
      }
}
