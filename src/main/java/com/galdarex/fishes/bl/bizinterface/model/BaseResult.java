/*
 * Serializable status and description pair; BgmMusicResult and UserMusicItems extend it.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;

public class BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public String descinfo;
}
