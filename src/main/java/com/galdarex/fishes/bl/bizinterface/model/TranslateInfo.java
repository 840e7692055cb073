/*
 * Serializable translation record: source and target text and language, creation time, audio url,
 * and a selection flag for multi-select lists.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class and changing fields
 * changes it.
 */
public class TranslateInfo implements Serializable {
    /**
     * 翻译记录ID
     */
    public long id;
    /**
     * 输入文本
     */
    public String fromTxt;
    /**
     * 翻译文本
     */
    public String toTxt;
    /**
     * 创建时间
     */
    public String creatTime;
    /**
     * 输入语言缩写
     */
    public String fromLgAbbr;
    /**
     * 翻译目标语言
     */
    public String toLgAbbr;
    /**
     * 用于多选操作中，当前的item是否被选中
     */
    public boolean isSelect = false;
    /**
     * 翻译的语音地址
     */
    public String audioUrl;
    /**
     * 源语言全称
     */
    public String fromLgName;
    /**
     * 目的语言全称
     */
    public String toLgName;

}
