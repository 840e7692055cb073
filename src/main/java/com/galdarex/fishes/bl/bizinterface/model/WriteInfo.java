/*
 * Serializable bundle of public fields with no behavior, so instances can pass through Java
 * serialization.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;

public class WriteInfo implements Serializable {

    public int ID;
    public String title;
    public String time;
    public String question;
    public String answer;
    public String question_title;
    public int type;
    public int size;

}
