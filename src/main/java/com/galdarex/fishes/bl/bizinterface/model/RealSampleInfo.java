package com.galdarex.fishes.bl.bizinterface.model;

/**
 * The sample field nests the same type, so one object can wrap another.
 */
public class RealSampleInfo {

    public RealSampleInfo sample;
    public String anchorname; //主播
    public String id;
    public String type;//类型
    public String name;//名称
    public String country; //国家
    public String gender;//性别
    public String desc;//描述
    public String price;//价格
    public String character;//性格
    public String sampleurl;//样本
    public String introduce; //简介
    public String icon;//封面
    /**
     * Field name is vaild as spelled here; any lookup by name must use this spelling.
     */
    public String vaild;//是否有效(该商品是否可用)

}
