/*
 * Wallet balance record: a wallet id plus five BigDecimal amounts (not-due amount, amount, blocked
 * amount, withdrawal rate and withdrawal amount), read and written through getters and setters
 * only. Nothing here computes or checks values, so every field is null until it is set.
 */
package net.calralix.wisdomcampus.model.wallet;

import java.math.BigDecimal;

/**
 * AccountData
 */

public class AccountData {
    /**
     * A boxed Integer, so a missing wallet id stays null rather than 0.
     */
    private Integer walletId;
    private BigDecimal notDueAmount; //非流水的金额
    private BigDecimal amount; //相应流水的金额
    private BigDecimal blockedAmount;
    /**
     * The rate and the withdrawal amount are stored side by side; nothing in this class works one
     * out from the other.
     */
    private BigDecimal withDrawRate; //提现费率
    private BigDecimal withDrawAmount; //提现金额



    public Integer getWalletId() {
        return walletId;
    }

    public void setWalletId(Integer walletId) {
        this.walletId = walletId;
    }

    public BigDecimal getNotDueAmount() {
        return notDueAmount;
    }

    public void setNotDueAmount(BigDecimal notDueAmount) {
        this.notDueAmount = notDueAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getBlockedAmount() {
        return blockedAmount;
    }

    public void setBlockedAmount(BigDecimal blockedAmount) {
        this.blockedAmount = blockedAmount;
    }

    public BigDecimal getWithDrawRate() {
        return withDrawRate;
    }

    public void setWithDrawRate(BigDecimal withDrawRate) {
        this.withDrawRate = withDrawRate;
    }

    public BigDecimal getWithDrawAmount() {
        return withDrawAmount;
    }

    public void setWithDrawAmount(BigDecimal withDrawAmount) {
        this.withDrawAmount = withDrawAmount;
    }
}
