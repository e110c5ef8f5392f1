/*
 * Pairs a WalletAccountModel with two codes: status, 0 for success or 1 for fail, and type, 3 for
 * add or 4 for select. Because the values don't overlap, a code put in the wrong constructor slot
 * matches no constant of its field.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.wallet.model.WalletAccountModel;

public class WalletAccountEvent {

    public final static int STATUS_SUCCESS = 0;

    public final static int STATUS_FAIL = 1;

    public final static int TYPE_ADD = 3;

    public final static int TYPE_SELECT = 4;

    private int status;

    private int type;

    private WalletAccountModel account;

    public WalletAccountEvent(int status, int type, WalletAccountModel account) {
        this.status = status;
        this.type = type;
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public WalletAccountModel getAccount() {
        return account;
    }
}
