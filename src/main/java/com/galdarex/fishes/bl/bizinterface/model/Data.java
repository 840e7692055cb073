/*
 * Catch-all response holder mixing session token fields, status text and nested lists; sentences
 * and flash_result nest Data itself, so it models several response shapes.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class Data {

    /**
     * A long that stays 0 until set.
     */
    public long ExpireTime;
    public String SessionId;
    public String Token;

    public String Appkey;
    public String timestamp;
    public String authorization;

    public String code;
    public String descinfo;
    public String message;
    public String status;
    public String text;

    public AIData ai;

    public List<Data> sentences; //阿里语音识别

    public Data flash_result;

    public List<RealInfo> order;  //超级真人 1. 查询订单列表

    public List<ChargeInfo> product;//话费流量充值产品
    public List<CloudDetails> data; //声音云历史记录
}
