/*
 * Public-field holder of a user id, state and number, all kept as strings.
 */
package com.galdarex.fishes.bl.bizinterface.model;

public class BanInfo {
    public String userid;
    public String state;
    public String number;
}
