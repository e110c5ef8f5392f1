/*
 * Holds one wallet ledger entry as read from the server: the kind of movement, its amount, the
 * balance left afterwards, the order that caused it and when it was added.
 */
package net.calralix.wisdomcampus.model.wallet;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 钱包明细。type：0 收入，1 支出，2 冻结，3 解冻；accountAmount 为交易后的余额。
 */
public class WalletTransaction implements Serializable {

    private static final long serialVersionUID = 6120937761904312L;

    private int type;
    /**
     * amount is the size of this one movement, while accountAmount is the running balance after
     * it.
     */
    private BigDecimal amount;
    private BigDecimal accountAmount;
    private String sourceOrderKey;
    private String addTime;

    public int getType() {
        return type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getAccountAmount() {
        return accountAmount;
    }

    public String getSourceOrderKey() {
        return sourceOrderKey;
    }

    public String getAddTime() {
        return addTime;
    }
}
