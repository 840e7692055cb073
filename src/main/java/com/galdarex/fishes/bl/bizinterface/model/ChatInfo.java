/*
 * Chat reply holder whose data field nests another ChatInfo, so one class covers both wrapper and
 * payload.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class ChatInfo {
    public int code;
    public String id;
    public ChatInfo data;
    public List<String> results;
    public String answer;
    public String question;
    public String message;
}
