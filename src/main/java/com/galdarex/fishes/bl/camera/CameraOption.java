/*
 * Plain holder for an option entry with an id, title, summary and a list of labelled items, filled
 * and read through setters and getters.
 */
package com.galdarex.fishes.bl.camera;

import java.util.List;

public class CameraOption {
    private String id;
    private String title;
    private String summary;
    private List<Item> items;

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Inner, non-static class, so each Item must be created from an enclosing CameraOption
     * instance, e.g. option.new Item().
     */
    public class Item {
        private String label;

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
}
