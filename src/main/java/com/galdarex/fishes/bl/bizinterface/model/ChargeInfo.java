/*
 * Carries one purchasable product. Being Serializable, it can be placed whole in an Android Bundle
 * or Intent. Its fields are public and also wrapped in getters and setters, and both forms reach
 * the same values. getQuantityInt is the only member that interprets a value.
 */
package com.galdarex.fishes.bl.bizinterface.model;

import java.io.Serializable;

/**
 * One product of the charge list (VIP months, character packs, coins), as the server's product
 * array names its fields. Prices are decimal strings in yuan; quantity is a count as a string
 * (months for VIP, so 360 and more means a year or longer).
 */
public class ChargeInfo implements Serializable {

    public String productId;
    public String productType;
    public String title;
    public String price;
    public String promotionPrice;
    public String quantity;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * quantity as a number; an empty or missing quantity counts as 0.
     */
    public int getQuantityInt() {
        // Checked first because Integer.parseInt throws on null and on an empty string.
        if (quantity == null || quantity.isEmpty()) {
            return 0;
        }
        // Parses plain base-10 digits only: "360" gives 360, while "1.5" or " 12" throws
        // NumberFormatException to the caller.
        return Integer.parseInt(quantity);
    }
}
