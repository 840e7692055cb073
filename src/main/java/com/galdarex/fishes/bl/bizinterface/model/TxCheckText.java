package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

/**
 * The capitalised field names are kept as they are; renaming them changes the field names this
 * class exposes.
 */
public class TxCheckText {

    public String BizType;      // 业务类型
    public String DataId;       // 数据ID
    public String Label;        // 一级分类标签
    public String RequestId;    // 请求Id
    /**
     * Primitive int, so it is 0 when absent.
     */
    public int Score;        // 分数
    public String Suggestion;   // 审核结果
    public String SubLabel;     // 二级分类标签

    /**
     * Nested instance of the same type; may be null.
     */
    public TxCheckText Response;

    /**
     * 0 when not set.
     */
    public int retcode; // 错误 response 情况下
    public String retmsg;

    public List<String> Keywords;
}
