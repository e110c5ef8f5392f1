// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the lowest WeChat API level that pays.
package com.tencent.mm.opensdk.constants;

public final class Build {

    public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

    private Build() {
    }
}
