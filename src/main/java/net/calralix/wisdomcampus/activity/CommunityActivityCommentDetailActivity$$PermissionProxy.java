/*
 * Routes permission results for CommunityActivityCommentDetailActivity by request code. A grant
 * with code 1 calls requestSdcardSuccess and a denial with code 1 calls requestSdcardFailed. Other
 * codes do nothing, and no rationale is ever shown.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class CommunityActivityCommentDetailActivity$$PermissionProxy
    implements PermissionProxy<CommunityActivityCommentDetailActivity> {

  @Override
  public void grant(CommunityActivityCommentDetailActivity activity, int requestCode) {
    switch (requestCode) {
      case 1: {
        activity.requestSdcardSuccess();
        break;
      }
    }
  }

  @Override
  public void denied(CommunityActivityCommentDetailActivity activity, int requestCode) {
    switch (requestCode) {
      case 1: {
        activity.requestSdcardFailed();
        break;
      }
    }
  }

  @Override
  public void rationale(CommunityActivityCommentDetailActivity activity, int requestCode) {

  }

  @Override
  public boolean needShowRationale(int requestCode) {
    return false;
  }
}
