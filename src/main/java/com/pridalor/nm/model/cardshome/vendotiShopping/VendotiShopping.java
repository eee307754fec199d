/*
 * Gson model for a JSON object with three nested objects under "SHOP", "ORDERS" and "SHARE", each
 * exposed by a getter and setter.
 */
package com.pridalor.nm.model.cardshome.vendotiShopping;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VendotiShopping {

    /**
     * The keys must match these upper-case names exactly, and a field whose key is missing stays
     * null.
     */
    @SerializedName("SHOP")
    @Expose
    private ShopVendoti shop;
    @SerializedName("ORDERS")
    @Expose
    private OrdersVendoti orders;
    @SerializedName("SHARE")
    @Expose
    private ShareVendoti share;

    public ShopVendoti getShop() {
        return shop;
    }

    public void setShop(ShopVendoti shop) {
        this.shop = shop;
    }

    public OrdersVendoti getOrders() {
        return orders;
    }

    public void setOrders(OrdersVendoti orders) {
        this.orders = orders;
    }

    public ShareVendoti getShare() {
        return share;
    }

    public void setShare(ShareVendoti share) {
        this.share = share;
    }
}
