/*
 * Routes permission-request outcomes to a GroupFragment by request code. Code 1 calls
 * requestSdcardSuccess when the permission is granted and requestSdcardFailed when it is denied,
 * and any other code does nothing. A rationale is never requested, so rationale has an empty body.
 */
package net.calralix.wisdomcampus.fragments;

import com.zhy.m.permission.PermissionProxy;

public class GroupFragment$$PermissionProxy implements PermissionProxy<GroupFragment> {
    @Override
    public void grant(GroupFragment fragment, int requestCode) {
        switch (requestCode) {
            case 1:
                fragment.requestSdcardSuccess();
                return;
        }
    }

    @Override
    public void denied(GroupFragment fragment, int requestCode) {
        switch (requestCode) {
            case 1:
                fragment.requestSdcardFailed();
                return;
        }
    }

    @Override
    public boolean needShowRationale(int requestCode) {
        return false;
    }

    @Override
    public void rationale(GroupFragment fragment, int requestCode) {

    }
}
