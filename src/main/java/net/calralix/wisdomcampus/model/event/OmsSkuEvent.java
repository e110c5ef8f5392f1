/*
 * Pairs an OmsSku with a status of add (1) or update (2). No other status code is declared, and
 * the constructor checks neither argument.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.skill.OmsSku;

public class OmsSkuEvent {

    public static final int STATUS_ADD = 1;

    public static final int STATUS_UPDATE = 2;

    private int status;
    private OmsSku omsSku;

    public OmsSkuEvent(int status, OmsSku omsSku) {
        this.status = status;
        this.omsSku = omsSku;
    }

    public int getStatus() {
        return status;
    }

    public OmsSku getOmsSku() {
        return omsSku;
    }
}
