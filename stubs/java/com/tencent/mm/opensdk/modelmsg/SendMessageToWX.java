// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): sharing a message to a chat (scene 0)
// or to the timeline (scene 1).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public WXMediaMessage message;
        public int scene;
    }
}
