// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): here the WeChat app is not installed,
// so registering fails, the supported API level is 0 and no request is sent: nothing is ever paid
// or shared. A test may report WeChat installed (setTestAppSupportAPI); the requests the app then
// sends are recorded, and a payment is answered as WeChat does, through the app's
// .wxapi.WXPayEntryActivity, always cancelled (-2): it stays unpaid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static final String EXTRA_PAY_ERR_CODE = "_wxapi_payresp_errcode";
    private static final int PAY_CANCELLED = -2;

    private static int testSupportApi;
    private static final List<BaseReq> sentRequests = new ArrayList<>();

    /** Test hook: the WeChat API level reported from now on (0: not installed); clears the record. */
    public static synchronized void setTestAppSupportAPI(int level) {
        testSupportApi = level;
        sentRequests.clear();
    }

    /** Test hook: the requests sent to WeChat while it was reported installed, oldest first. */
    public static synchronized List<BaseReq> getTestSentRequests() {
        return new ArrayList<>(sentRequests);
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                synchronized (WXAPIFactory.class) {
                    return testSupportApi > 0;
                }
            }

            @Override
            public int getWXAppSupportAPI() {
                synchronized (WXAPIFactory.class) {
                    return testSupportApi;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                synchronized (WXAPIFactory.class) {
                    if (testSupportApi <= 0 || req == null) {
                        return false;
                    }
                    sentRequests.add(req);
                }
                if (req instanceof PayReq) {
                    String app = context.getPackageName();
                    context.startActivity(new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity")
                            .putExtra(EXTRA_PAY_ERR_CODE, PAY_CANCELLED)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_PAY_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_PAY_ERR_CODE, PAY_CANCELLED);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
