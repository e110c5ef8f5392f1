/*
 * Routes runtime-permission results for request code 1 to the detail activity. A grant calls
 * requestCallSuccess and a denial calls requestCallFailed, while any other code is ignored. No
 * rationale is ever shown, because needShowRationale returns false for every code and rationale
 * does nothing.
 */
package net.calralix.wisdomcampus.activity;

import com.zhy.m.permission.PermissionProxy;

public class SkillServiceDetailActivity$$PermissionProxy implements PermissionProxy<SkillServiceDetailActivity> {
	@Override
	public void denied(SkillServiceDetailActivity target, int requestCode) {
		switch (requestCode) {
			case 1: //SkillServiceDetailActivity.PERMISSION_CODE
				target.requestCallFailed();
				break;
			default:
				break;
		}
	}

	@Override
	public void grant(SkillServiceDetailActivity target, int requestCode) {
		switch (requestCode) {
			case 1: //SkillServiceDetailActivity.PERMISSION_CODE
				target.requestCallSuccess();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean needShowRationale(int requestCode) {
		switch (requestCode) {
			case 1: //SkillServiceDetailActivity.PERMISSION_CODE
			return false;
			default:
			return false;
		}
	}

	@Override
	public void rationale(SkillServiceDetailActivity target, int requestCode) {
		switch (requestCode) {
			default:
				break;
		}
	}
}
