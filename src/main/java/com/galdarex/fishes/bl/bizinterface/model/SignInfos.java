/*
 * Serializable sign-in record; list nests the same type, and counts and coins are strings.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

public class SignInfos implements Serializable{
    public String status;
    public List<SignInfos> list;
    public String id;
    public String coin;
    public String signNum;
    public String signTime;
    public String signCoin;
    public String signReset;
}
