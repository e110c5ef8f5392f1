// Stand-in for com.allenliu.versionchecklib (v2): called when a forced update is turned down.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
