/*
 * Mutable holder with one getter and setter per field and no logic or checks: an int row id beside
 * the anchor id, name and type strings, which stay 0 and null until set.
 */
package com.galdarex.fishes.bl.bizinterface.model;

/**
 * A voice the user marked as a favourite, one row of AnchorCollectionDao's table.
 */
public class AnchorCollectionBean {

    private int ID;
    private String anchorId;
    private String name;
    private String type;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
