/*
 * Holds the voice categories that Gson reads from the server's answer or from real_type.data.
 * RealAnchorManager stores the server's raw text in that file, so the field names must stay equal
 * to the JSON keys.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

/**
 * The voice categories of the catalogue; status "0" when read successfully.
 */
public class AnchorTypes {

    private String status;
    private String descinfo;
    /**
     * RealAnchorManager keeps a new answer only when this list is non-null, so an answer without
     * items leaves the previous categories in place.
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
     * One category: id, type code, display name and tag.
     */
    public static class ItemsBean {

        /**
         * Each value is kept as the server's text; none is parsed or checked here.
         */
        private String id;
        private String type;
        private String name;
        private String tag;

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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
