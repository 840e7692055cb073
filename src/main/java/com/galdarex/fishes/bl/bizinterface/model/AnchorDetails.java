/*
 * Holds the real-person dubbing catalogue as Gson builds it. RealAnchorManager parses both the
 * server's answer and the cached real_anchors.data into this class, and writes it back with Gson,
 * so each field name is both a JSON key and part of the cache file format. Beside status and
 * descinfo sit two lists. In anchors, each entry pairs an actor's AnchorBean with that actor's
 * SampleBean demos, and RealAnchorManager finds actors by AnchorBean id and filters them by
 * AnchorBean type.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

/**
 * The real-person dubbing catalogue as the server sends it: the actors with their demo recordings, and the sample works.
 */
public class AnchorDetails {

    /**
     * Kept as received. RealAnchorManager decides whether to keep a parsed catalogue from whether
     * anchors is non-null, not from these two values.
     */
    private String status;
    private String descinfo;
    /**
     * Null when the JSON has no anchors key. RealAnchorManager then treats the catalogue as empty
     * and does not keep a freshly parsed copy.
     */
    private List<AnchorsBean> anchors;
    private List<RealSampleInfo> samples;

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

    public List<AnchorsBean> getAnchors() {
        return anchors;
    }

    public void setAnchors(List<AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    public List<RealSampleInfo> getSamples() {
        return samples;
    }

    public void setSamples(List<RealSampleInfo> samples) {
        this.samples = samples;
    }

    /**
     * One actor with the demo recordings.
     */
    public static class AnchorsBean {

        /**
         * Can be null inside an entry, so every RealAnchorManager lookup checks it before reading
         * id or type.
         */
        private AnchorBean anchor;
        private List<SampleBean> sample;

        public AnchorBean getAnchor() {
            return anchor;
        }

        public void setAnchor(AnchorBean anchor) {
            this.anchor = anchor;
        }

        public List<SampleBean> getSample() {
            return sample;
        }

        public void setSample(List<SampleBean> sample) {
            this.sample = sample;
        }

        /**
         * The real-person voice actor: id, name, type, avatar, description, character, price.
         */
        public static class AnchorBean {

            /**
             * Compared with Objects.equals in getAnchorById and getPositionById, so a null id here
             * matches a lookup for null.
             */
            private String id;
            private String name;
            /**
             * May list several categories separated by commas, e.g. "1,3". getAnchorsByType splits
             * on commas without trimming, so "1, 3" matches "1" and " 3" but not "3".
             */
            private String type;
            private String icon;
            private String desc;
            private String introduce;
            private String character;
            /**
             * Kept as the server's text; nothing here parses it as a number.
             */
            private String price;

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

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getIntroduce() {
                return introduce;
            }

            public void setIntroduce(String introduce) {
                this.introduce = introduce;
            }

            public String getCharacter() {
                return character;
            }

            public void setCharacter(String character) {
                this.character = character;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }
        }

        /**
         * One demo recording of the actor: name and audio url.
         */
        public static class SampleBean {

            private String name;
            /**
             * The demo audio address as sent; this class neither checks nor fetches it.
             */
            private String url;
            private String desc;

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

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }
    }
}
