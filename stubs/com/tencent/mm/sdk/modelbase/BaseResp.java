/*
 * Stand-in for the WeChat SDK (billing; there is no WeChat app here): WeChat's answer. An intent
 * that carries it holds its type and errCode under EXTRA_TYPE and EXTRA_ERR_CODE.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public static final String EXTRA_TYPE = "wechat_resp_type";
    public static final String EXTRA_ERR_CODE = "wechat_resp_err_code";

    public int errCode;

    public abstract int getType();
}
