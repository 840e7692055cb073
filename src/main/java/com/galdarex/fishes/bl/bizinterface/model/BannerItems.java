/*
 * Banner data holder whose banners list nests the same type, so one class models both response and
 * entries.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.util.List;

public class BannerItems {

    public String status;
    public String descinfo;
    public String bannerUrl;
    public String clickType;
    public String clickContent;
    public String downloadUrl;
    public List<BannerItems> banners;
}
