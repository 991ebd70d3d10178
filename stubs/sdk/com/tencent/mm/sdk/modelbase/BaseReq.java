// Stand-in for the Tencent WeChat SDK: base of a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
