/*
 * Token response whose result field nests the same type for the inner payload.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class SbcInfo {

    public String status;
    public String descinfo;
    public String code;
    public String msg;
    public String expireTime;
    public String token;

    public SbcInfo result;
}
