/*
 * Holds one catalogue voice and its samples as plain mutable beans: AnchorDetail pairs an
 * AnchorBean with a list of SampleBean, each field mirroring a value of the stored JSON. The only
 * behaviour is a shallow clone, isSVip's flag test and the read-only emotion index; everything
 * else is getters and setters that hand references through unchanged.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

/**
 * A catalogue voice with its emotion samples, as AnchorCatalogProtocol builds it and Gson stores it.
 */
public class AnchorDetail implements Cloneable {

    /**
     * Null when the stored JSON has no voice object; no getter here guards against it.
     */
    private AnchorBean anchor;
    /**
     * Stored and returned as the same list reference, so callers of getSample share it with this
     * detail; null when absent.
     */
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
     * A copy of this detail; the voice and the samples are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the two fields and works only because the class implements
        // Cloneable; replacing anchor or sample on the copy leaves the original alone, but editing
        // the shared AnchorBean or list changes both.
        return super.clone();
    }

    /**
     * One voice of the catalogue: id, display name, type codes, avatar, language and flags.
     */
    public static class AnchorBean {

        /**
         * Every voice field is a nullable string taken as is from the JSON; only
         * selectEmotionIndex is numeric.
         */
        private String id;
        private String name;
        private String type;
        private String url;
        private String icon;
        private String desc;
        private String introduce;
        private String character;
        private String gender;
        private String lg;
        private String vaild;
        private String issvip;
        private String issrt;
        private String tag;
        /**
         * Kept as the raw string; no parsing or range check happens in this class.
         */
        private String price;
        /**
         * Emotion sample chosen for this voice in the multi-role list; 0 is the first.
         */
        private int selectEmotionIndex;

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

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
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

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getLg() {
            return lg;
        }

        public void setLg(String lg) {
            this.lg = lg;
        }

        public String getVaild() {
            return vaild;
        }

        public void setVaild(String vaild) {
            this.vaild = vaild;
        }

        public String getIssvip() {
            return issvip;
        }

        public void setIssvip(String issvip) {
            this.issvip = issvip;
        }

        public String getIssrt() {
            return issrt;
        }

        public void setIssrt(String issrt) {
            this.issrt = issrt;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        /**
         * issvip is "1" for a voice reserved to SVIP members.
         */
        public boolean isSVip() {
            // The constant comes first, so a null issvip gives false instead of throwing, as does
            // any value other than exactly "1", such as "0" or " 1".
            return "1".equals(issvip);
        }

        /**
         * No setter exists in this class, so the index stays 0 unless the JSON it is read from
         * carries the field, which Gson writes straight into it.
         */
        public int getSelectEmotionIndex() {
            return selectEmotionIndex;
        }
    }

    /**
     * One emotion/style sample of a voice: audio url, style code and degree.
     */
    public static class SampleBean {

        /**
         * All four sample values stay strings, style and degree included; nothing here checks that
         * they hold numbers.
         */
        private String name;
        private String url;
        private String style;
        private String degree;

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

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getDegree() {
            return degree;
        }

        public void setDegree(String degree) {
            this.degree = degree;
        }
    }
}
