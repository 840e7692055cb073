/*
 * Invitation record with cash and counts as strings; invitor nests the same type for a list of
 * invitees.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class InviteInfo {
    public String descinfo;
    public String authName;
    public String photo;
    public String cash;
    public String status;
    public List<InviteInfo> invitor;
    public String inviteNum;
    public String totalCash;
    public String userid;
}
