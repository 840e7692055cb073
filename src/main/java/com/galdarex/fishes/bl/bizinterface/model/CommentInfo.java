/*
 * Holder of a comment's int head value, name, text and hint.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class CommentInfo {

    public int head;
    public String name;
    public String comment;
    public String hint;
}
