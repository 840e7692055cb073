/*
 * Describes one fixed tile of the tools tab. All fields are final and set once in the constructor,
 * so a tile never changes after it is created.
 */
package com.galdarex.fishes.bl.bizinterface.model;

/**
 * One tile of the tools tab: the id that decides the screen it opens, its icon resource, its
 * title and an optional tag text (null for none).
 */
public class ToolsBean {

    private final int id;
    /**
     * An int resource id, passed through unchanged.
     */
    private final int icon;
    private final String name;
    private final String tag;

    public ToolsBean(int id, int icon, String name, String tag) {
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.tag = tag;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }
}
