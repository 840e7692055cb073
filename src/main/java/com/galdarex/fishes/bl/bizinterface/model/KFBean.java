/*
 * Holds one key/value entry of the customer-service user data, optionally with an index and label.
 * It has no accessors, so only serialization that reads fields directly can see its values.
 */
package com.galdarex.fishes.bl.bizinterface.model;

/**
 * One entry of the user data handed to the customer-service SDK as JSON: key and value, and for
 * the entries shown to the agent also their index and label. Entries made with the two-argument
 * constructor leave index and label null, so the JSON carries only key and value.
 */
public class KFBean {

    private String key;
    private String value;
    /**
     * Boxed so that the two-argument constructor can leave it null.
     */
    private Integer index;
    private String label;

    public KFBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KFBean(int index, String key, String label, String value) {
        this.index = index;
        this.key = key;
        this.label = label;
        this.value = value;
    }
}
