/*
 * Reports a change to an order item: its place in a list (position and index), its sku string, a
 * result status and the kind of update. It also carries the new order status.
 */
package net.calralix.wisdomcampus.model.event;

public class SkuCommentEvent {

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 0;

    public static final int UPDATE_COMMENT = 2;
    public static final int UPDATE_ORDER_STATUS = 3;
    public static final int DELETE_ORDER = 4;
    public static final int UPDATE_MAIN_ORDER_STATUS = 5;

    private int updateType;
    private int orderStatus;

    private int position;
    private String sku;
    private int status;
    private int index;

    /**
     * The argument order is position, status, sku, index, updateType, orderStatus, which differs
     * from the field order. The declared status codes are 0 and 1 and the update codes 2 to 5, so
     * the two ranges do not overlap.
     */
    public SkuCommentEvent(int position, int status, String sku, int index, int updateType, int orderStatus) {
        this.position = position;
        this.status = status;
        this.sku = sku;
        this.index = index;
        this.updateType = updateType;
        this.orderStatus = orderStatus;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public String getSku() {
        return sku;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
