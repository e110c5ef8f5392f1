/*
 * Delivers a list of OmsSku with two separate codes: status for the outcome and fromStatus for the
 * request's origin. The two constructors differ only in whether fromStatus is supplied. The list
 * is stored by reference, not copied.
 */
package net.calralix.wisdomcampus.model.event;

import java.util.List;

import net.calralix.wisdomcampus.model.skill.OmsSku;

public class MarketOmsSkuListEvent {

    public final static int STATUS_SUCCESS = 0;

    public final static int STATUS_FROM_DEFAULT = 1;

    public final static int STATUS_FROM_ONE_MORE = 2;

    private int status;
    private int fromStatus;

    public int getFromStatus() {
        return fromStatus;
    }

    private List<OmsSku> skuList;

    /**
     * Defaults fromStatus to STATUS_FROM_DEFAULT (1), so a caller that omits it is treated as the
     * default origin rather than STATUS_FROM_ONE_MORE (2).
     */
    public MarketOmsSkuListEvent(int status, List<OmsSku> skuList) {
        this.status = status;
        this.skuList = skuList;
        this.fromStatus = STATUS_FROM_DEFAULT;
    }

    public MarketOmsSkuListEvent(int status, int fromStatus, List<OmsSku> skuList) {
        this.status = status;
        this.skuList = skuList;
        this.fromStatus = fromStatus;
    }

    public int getStatus() {
        return status;
    }

    public List<OmsSku> getSkuList() {
        return skuList;
    }
}
