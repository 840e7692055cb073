/*
 * Coin consumption entry; list nests the same type for response wrapping.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class ConsumeCoinInfo {

    public String descinfo;
    public String consumecoins;
    public String consumetype;
    public List<ConsumeCoinInfo> list;
}
