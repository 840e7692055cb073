/*
 * Serializable coupon record; the coupo list nests the same type, and end time appears as both
 * endtime and end_time.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

public class CouponInfos implements Serializable{
    public String status;
    public String descinfo;
    public List<CouponInfos> coupo;
    public String id;
    public String appid;
    public String desc;
    public String price;
    public String endtime;
    public String end_time;
    public String start_time;
    public String valid;
}
