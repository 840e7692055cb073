/*
 * Getter-and-setter model of a background music listing: a status and description, then a list of
 * typed groups, each holding a list of tracks. ItemsBean and ItemBean are static nested classes,
 * so they can be created without an outer instance. None of the lists is initialised, so getItems
 * and getItem return null until a setter fills them.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class BgMusics {

    private String status;
    private String descinfo;
    /**
     * Null until setItems runs, so callers must check before iterating.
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

    /**
     * Stores the given list reference itself, so later changes to that list show through getItems.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One category of tracks, identified by typeid and typename.
     */
    public static class ItemsBean {

        private String typeid;
        private String typename;
        /**
         * Null until setItem runs.
         */
        private List<ItemBean> item;

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        public void setItem(List<ItemBean> item) {
            this.item = item;
        }

        /**
         * One track; score and size are strings, so any numeric use needs parsing first.
         */
        public static class ItemBean {

            private String id;
            private String name;
            private String url;
            private String score;
            private String size;
            /**
             * Typed Object, so its runtime type is whatever the filler supplied; check it before
             * casting.
             */
            private Object md5;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public Object getMd5() {
                return md5;
            }

            public void setMd5(Object md5) {
                this.md5 = md5;
            }
        }
    }
}
