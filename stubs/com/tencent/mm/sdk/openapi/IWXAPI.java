/* Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (old WeChat SDK, which no registry serves). */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
