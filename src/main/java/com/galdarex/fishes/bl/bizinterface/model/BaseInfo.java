/*
 * Public-field holder of request metadata: app and version, device, language, user session and
 * signing values.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class BaseInfo {
    public String apiVersion;// 接口版本号
    public String appid;// 应用id
    public String version;// 版本号
    public String df;// df设备信息
    public String lg;// 语言类型
    public String osid;// 系统类型id
    public String ua;   // 手机型号
    public String ap;   // app渠道
    public String userid;
    public String sid;
    public String deviceid; // 设备id
    public String sha1;
    public String sign;
    /**
     * Starts true, so every new instance carries true unless a caller clears it.
     */
    public boolean deductGold = true;
}
