/*
 * Serializable record of one voice work and its settings: ids, author and anchor, text, audio and
 * lyric urls, review state and background music timing. The list field nests the same type, so one
 * class serves as both response wrapper and each entry. No serialVersionUID is declared, so the
 * runtime derives one from the class shape and changing fields changes it.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;
import java.util.List;

public class CloudDetails implements Serializable {

    public String status;
    public String info;

    public String fee;

    public String noticenum;
    public String reason;
    public String id;
    public String type;

    public String belongid;
    public String userid;
    public String username;
    public String usericon;
    public String anchorid;
    public String worknum;
    public String title;
    public String musicurl;
    public String lrcurl;
    public String text;
    public String anchor;
    public String anchorstyle;
    public String anchordegree;
    public String speed;
    public String totaltime;
    public String typename;
    /**
     * An int unlike most counters here, so it reads 0 until set.
     */
    public int replaynum;
    public String replayid;
    public String replayname;
    public String description;
    public String checkerid;
    public String checkstatus;
    public String time;
    public String authorid;
    public String anchorImgUrl;  //头像URL
    public String row;
    public String isrelpay;
    public String shareurl;
    public String targetid;
    public String targettype;
    public String textlength;
    /**
     * Nested entries of the same type; null until assigned.
     */
    public List<CloudDetails> list;
    public String descinfo;

    public String ischeck;
    public String order;
    public String floor;
    public String workid;
    public String tablename;
    public String anchorVolume;


    /**
     * Float ratio defaulting to 0.0 until set, as does textVolumeRatio.
     */
    public float musicVolumeRatio;

    public String audiourl;
    public String mBgmContinue; //背景乐是否连续
    public String musicStartTime;  //音乐开始时间
    public String musicEndTime; //音乐终止时间
    public String textInterval;  //句子间隔
    public String loopTime;//背景乐循环次数
    public String beforeTextTime;//前空白时间
    public String afterTextTime;//后空白时间
    public String language;
    public String actionuserid;
    public String actionusername;
    public String action;
    public String musicname;
    public String loaclfilepath;// 本地文件路径
    public String iconurl; //配乐icon
    public String ablumid;
    public float textVolumeRatio;

    public String volDec;
}
