/*
 * Stand-in for the WeChat SDK (billing; there is no WeChat app here): a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
