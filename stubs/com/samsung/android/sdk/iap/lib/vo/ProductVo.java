// Stand-in for Samsung IAP (a billing service, not rebuilt; it answers unpaid): a product.
package com.samsung.android.sdk.iap.lib.vo;

/**
 * No getters here; Samsung IAP's ProductVo gives the item id and more.
 */
public class ProductVo {
    private final String itemId;

    public ProductVo(String itemId) {
        this.itemId = itemId;
    }
}
