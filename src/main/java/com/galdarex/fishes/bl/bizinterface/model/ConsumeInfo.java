/*
 * Serializable account quota record: coins, vip and svip end times, day and text limits, all kept
 * as strings.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

public class ConsumeInfo implements Serializable {
    /**
     * Holds a list of ConsumeInfo, not a number, so it nests whole records despite its name.
     */
    public List<ConsumeInfo> textlength;

    public String sviplimit;
    public String viplimit;
    public String status;
    public String userid;
    public String upsvipmonths;
    public String freetextnum;
    public String freetextsize;
    public String coins;
    public String descinfo;
    public String deladsnew;
    public String isinsvip;
    public String vipStatus;
    public String vipendtime;
    public String viptextnum;
    public String viptextnumMonth;
    public String sviptextnumMonth;
    public String vipDays;
    public String svipDays;
    public String viptextsize;
    public String isshowtext;
    public String svipendtime;
    public String coinsupdateindex;
}
