// Stand-in for com.allenliu.versionchecklib (v2): receives the answer of the version url.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {
    /**
     * Returns what to show, or null to show nothing.
     */
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
