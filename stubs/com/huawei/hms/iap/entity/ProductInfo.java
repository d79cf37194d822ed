// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): a product of the catalogue.
package com.huawei.hms.iap.entity;

/**
 * Holds only the price here; Huawei IAP's also has the product id and name.
 */
public class ProductInfo {
    private final String price;

    public ProductInfo(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
