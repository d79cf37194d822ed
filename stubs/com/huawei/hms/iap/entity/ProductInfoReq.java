// Stand-in for Huawei IAP (a billing service, not rebuilt; it answers unpaid): asks for products by id.
package com.huawei.hms.iap.entity;

import java.util.List;

public class ProductInfoReq {
    private List<String> productIds;

    /**
     * Ignored here; Huawei IAP returns only products of this type.
     */
    public void setPriceType(int priceType) {
    }

    public List<String> getProductIds() {
        return productIds;
    }

    public void setProductIds(List<String> productIds) {
        this.productIds = productIds;
    }
}
