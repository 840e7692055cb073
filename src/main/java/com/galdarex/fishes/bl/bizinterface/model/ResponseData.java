/*
 * Response wrapper whose data, code and message are all plain strings.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class ResponseData {

    public String data; //  数据内容
    public String code; // 编码
    public String message; // 数据说明
}
