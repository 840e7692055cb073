/*
 * Getter-and-setter model of a billing history response: status, description and a list of history
 * entries. Each HistoryBean carries trade details as strings plus an isExpanded flag that starts
 * false and is read and written through isExpanded and setExpanded, so it can track whether an
 * entry is shown opened.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class Bills {

    private String status;
    private String descinfo;
    /**
     * Null until setHistory is called.
     */
    private List<HistoryBean> history;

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

    public List<HistoryBean> getHistory() {
        return history;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are visible through
     * getHistory.
     */
    public void setHistory(List<HistoryBean> history) {
        this.history = history;
    }

    public static class HistoryBean {
        /**
         * Starts false on every new entry; within this class only setExpanded changes it.
         */
        private boolean isExpanded = false;

        private String cash;
        private String description;
        private String name;
        private String tradeno;
        /**
         * fee, cash and lvl are strings, so sums or comparisons need parsing first.
         */
        private String fee;
        private String lvl;
        private String time;
        private String type;
        private String sourceid;
        private String userid;

        /**
         * Uses the boolean bean naming isExpanded rather than getExpanded, paired with
         * setExpanded.
         */
        public boolean isExpanded() {
            return isExpanded;
        }

        /**
         * The parameter name differs from the field, so the assignment needs no this prefix.
         */
        public void setExpanded(boolean expanded) {
            isExpanded = expanded;
        }

        public String getCash() {
            return cash;
        }

        public void setCash(String cash) {
            this.cash = cash;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTradeno() {
            return tradeno;
        }

        public void setTradeno(String tradeno) {
            this.tradeno = tradeno;
        }

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getLvl() {
            return lvl;
        }

        public void setLvl(String lvl) {
            this.lvl = lvl;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSourceid() {
            return sourceid;
        }

        public void setSourceid(String sourceid) {
            this.sourceid = sourceid;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }
}
