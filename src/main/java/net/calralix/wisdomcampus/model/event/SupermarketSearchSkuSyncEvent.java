/*
 * Carries a sku string and an int count, along with status 0 for success or 1 for fail. The count
 * is stored as given, so zero or negative values pass through.
 */
package net.calralix.wisdomcampus.model.event;

/**
 * 搜索同步SKU信息
 */
public class SupermarketSearchSkuSyncEvent {

    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAIL = 1;

    private int status;

    private int count;
    private String sku;

    public SupermarketSearchSkuSyncEvent(int status, int count, String sku) {
        this.status = status;
        this.count = count;
        this.sku = sku;
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public String getSku() {
        return sku;
    }
}
