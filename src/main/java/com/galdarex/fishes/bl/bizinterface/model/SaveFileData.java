/*
 * Save response; unlike ResponseData, data here is an int id.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class SaveFileData {


    public String message;
    public int data; // id
    public String code; // 编码
}
