/*
 * Menu entry pairing a name with an int image id; no constructor, so both start null and 0 until
 * set.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class MenuData {
    private String menuName;
    private int menuImgId;

    public int getMenuImgId() {
        return menuImgId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuImgId(int menuImgId) {
        this.menuImgId = menuImgId;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
