/*
 * Holds the recorded-sample categories with the answer's status and description. Each ItemsBean
 * pairs a typeId with a display name, both plain strings.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

/**
 * The categories of the recorded samples, as the server sends them.
 */
public class RecordSamplesType {

    private String status;
    private String descinfo;
    /**
     * Null when unset; the getter hands back the stored list itself, not a copy.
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
     * One recorded-sample category.
     */
    public static class ItemsBean {

        /**
         * Kept as text, so comparing ids is string equality: "01" and "1" differ.
         */
        private String typeId;
        private String name;

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
