/*
 * Serializable order record: text, anchor and pricing, trade numbers, and result, audition, share
 * and video urls.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;

public class RealInfo implements Serializable{

    public String id;
    public String text;
    public String title;
    public String anchorid;
    public String anchorname;
    public String anchorprice;
    public String status;
    public String note;
    public String out_trade_no;
    public String textlength;
    public String fee;
    public String anchorPic;
    public String samplename;
    public String sampleurl;
    public String bgmname;
    public String bgmurl;
    public String resulturl;
    public String auditionurl;
    public String paid;
    public String telephone;
    public String isaudition;

    /**
     * An int ID kept apart from the string id; Java is case-sensitive, so both coexist and must
     * not be confused when reading or filling.
     */
    public int ID;
    public String originTradeNo;
    public String pureurl;
    public String duration;
    public String mp3worksName;

    public String shareUrl;
    public String giftcard;  //礼品卡对应的兑换码
    public String videourl;
}
