/*
 * Public-field request parameters: profile and login fields, then audio creation settings such as
 * text, gaps, loop count and background intensity.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class ParamInfo {


    public String email;
    public String sex;
    public String name;
    public String qq;
    public String weixin;
    public String photo;
    public String telephone;

    public String authtype;
    public String authunionid;
    public String isSrt;    //是否生成字幕

    public String authname;
    public String authpassword;
    // 创建编辑音频所使用的参数
    public String text;
    public String textInterval;
    public String beforeTextTime;
    public String afterTextTime;
    public String loopTime;
    /**
     * An int that stays 0 when not set.
     */
    public int intensity;   //背景乐强度

    public String audioUrl;  //录音文件的URL
    public String changeType;  //变声类型
    public String content; //模板组装后的内容
    /**
     * Defaults to false, so a new instance counts as a first production unless set.
     */
    public boolean isSecProduce = false; //是不是二次生产


    public List<String> conditions;

}
