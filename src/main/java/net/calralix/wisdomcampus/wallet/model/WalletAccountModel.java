/*
 * Holder for one withdrawal account with getters and setters; the list adapter reads accountType
 * to pick the type label and defaultStatus to pick the default text and tick icon.
 */
package net.calralix.wisdomcampus.wallet.model;

/**
 * 提现账号。accountType：244 支付宝，245 微信钱包；defaultStatus 为 1 时是默认账号。
 */
public class WalletAccountModel {

    /**
     * Unlike the other fields, id has no setter, so it keeps whatever value the object was filled
     * with.
     */
    private int id;
    private int accountType;
    private String accountNo;
    private String accountName;
    private String accountId;
    private int defaultStatus;

    public int getId() {
        return id;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.defaultStatus = defaultStatus;
    }
}
