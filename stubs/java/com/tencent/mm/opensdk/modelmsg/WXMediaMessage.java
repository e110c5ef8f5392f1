// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): a message to share.
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {

    public interface IMediaObject {
    }

    public String description;
    public IMediaObject mediaObject;
}
