/*
 * Eight string fields for one personal record, including content, scene, key and timestamp.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class PersonalInfo {

    public String content;
    public String objective;
    public String time;
    public String scene;
    public String collectNum;
    public String key;
    public String timestamp;
    public String look;

}
