/*
 * Getter-and-setter model of text samples: a status, description and list of items, each a sample
 * with title, text, mp3 and lyric urls, fee and anchor. Both classes override toString to print
 * every field, quoting strings and printing the list through each ItemsBean's own toString.
 * usedtimes and duration are typed Object, so their runtime type depends on whatever filled them.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class TextSamples {

    private String status;
    private String descinfo;
    /**
     * Null until setItems runs; toString then prints items=null.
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
     * Keeps the caller's list reference itself, not a copy.
     */
    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // For example, status "1", descinfo null and an empty ArrayList print as
        // TextSamples{status='1', descinfo='null', items=[]}.
        return "TextSamples{" +
                "status='" + status + '\'' +
                ", descinfo='" + descinfo + '\'' +
                ", items=" + items +
                '}';
    }

    /**
     * One sample entry; static, so it needs no TextSamples instance.
     */
    public static class ItemsBean {

        private String id;
        private String title;
        private String type;
        private String text;
        private String mp3url;
        /**
         * Typed Object, so it may hold a number or a string as supplied; check its runtime class
         * before casting.
         */
        private Object usedtimes;
        private String fee;
        private String lrcurl;
        private String anchorname;
        private String anchorid;
        private String bgname;
        /**
         * Typed Object like usedtimes, so check before casting.
         */
        private Object duration;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getMp3url() {
            return mp3url;
        }

        public void setMp3url(String mp3url) {
            this.mp3url = mp3url;
        }

        public Object getUsedtimes() {
            return usedtimes;
        }

        public void setUsedtimes(Object usedtimes) {
            this.usedtimes = usedtimes;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getLrcurl() {
            return lrcurl;
        }

        public void setLrcurl(String lrcurl) {
            this.lrcurl = lrcurl;
        }

        public String getAnchorname() {
            return anchorname;
        }

        public void setAnchorname(String anchorname) {
            this.anchorname = anchorname;
        }

        public String getAnchorid() {
            return anchorid;
        }

        public void setAnchorid(String anchorid) {
            this.anchorid = anchorid;
        }

        public String getBgname() {
            return bgname;
        }

        public void setBgname(String bgname) {
            this.bgname = bgname;
        }

        public Object getDuration() {
            return duration;
        }

        public void setDuration(Object duration) {
            this.duration = duration;
        }

        @Override
        public String toString() {
            // usedtimes and duration print unquoted through their own toString; text prints in
            // full, so long samples make long log lines.
            return "ItemsBean{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", type='" + type + '\'' +
                    ", text='" + text + '\'' +
                    ", mp3url='" + mp3url + '\'' +
                    ", usedtimes=" + usedtimes +
                    ", fee='" + fee + '\'' +
                    ", lrcurl='" + lrcurl + '\'' +
                    ", anchorname='" + anchorname + '\'' +
                    ", anchorid='" + anchorid + '\'' +
                    ", bgname='" + bgname + '\'' +
                    ", duration=" + duration +
                    '}';
        }
    }
}
