/*
 * Holds a list of recorded samples together with the status and description text that come with
 * it. Every value, including size, is a string, so callers parse numbers themselves. Plain getters
 * and setters with no checks fill and read it.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

/**
 * Getter/setter form of a recorded-sample list.
 */
public class RecordSamples {

    private String status;
    private String descinfo;
    /**
     * Null until set. The getter returns the stored list itself, so changes made through it show
     * in this object.
     */
    private List<ItemsBean> items;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescinfo() {
        return descinfo;
    }

    public void setDescinfo(String descinfo) {
        this.descinfo = descinfo;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One recorded sample.
     */
    public static class ItemsBean {

        private String id;
        private String type;
        private String title;
        /**
         * A string such as "2048" stays text here; nothing checks that it is numeric.
         */
        private String size;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}
