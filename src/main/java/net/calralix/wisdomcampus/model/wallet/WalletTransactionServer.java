/*
 * Wraps one page of wallet ledger entries; only the pageData list is mapped, and the other
 * response keys have no field here.
 */
package net.calralix.wisdomcampus.model.wallet;

import java.util.List;

/**
 * 钱包明细分页返回：{"draw":…,"total":…,"pageData":[…]}
 */
public class WalletTransactionServer {

    private List<WalletTransaction> pageData;

    public List<WalletTransaction> getPageData() {
        return pageData;
    }
}
