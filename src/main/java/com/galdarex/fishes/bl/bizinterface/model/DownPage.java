/*
 * Group label with a count; both fields are set only in the constructor and have no setters.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class DownPage {
    private int groupCount;//每组所包含的儿子数量
    private String groupName;

    public DownPage(String groupName, int groupCount) {
        this.groupName = groupName;
        this.groupCount = groupCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public String getGroupName() {
        return groupName;
    }
}
