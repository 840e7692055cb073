/*
 * Holds a user's purchase and sharing flags and coin count, filled from JSON where each field
 * changes only when its key is present, otherwise keeping 0 or false.
 */
package com.galdarex.fishes.api.session;

import com.alibaba.fastjson.JSONObject;

public class UserAssetInfo {
    public int voicePurchaseBit;
    public int localCoinCount;
	public boolean isVoicePurchased;
    public boolean isSharedWeibo;   // 是否分享到微博

    public UserAssetInfo() {

    }

    /**
     * jo must be non-null; keys not read here are ignored.
     */
    public UserAssetInfo(JSONObject jo) {

        if (jo.containsKey("voicePurchaseBit")) {
            voicePurchaseBit = jo.getIntValue("voicePurchaseBit");
        }
        if (jo.containsKey("localCoinCount")) {
            localCoinCount = jo.getIntValue("localCoinCount");
        }
		if (jo.containsKey("")) {
			isVoicePurchased = jo.getBooleanValue("");
		}
        if (jo.containsKey("isSharedWeibo")) {
            isSharedWeibo = jo.getBooleanValue("isSharedWeibo");
        }
    }
}
