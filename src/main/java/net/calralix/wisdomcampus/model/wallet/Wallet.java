/*
 * Holds a user's wallet id, balance and stored payment password. It is Serializable, which lets
 * PayComponentActivity read it back from an Intent extra and PaySelectorFragment keep it in its
 * arguments.
 */
package net.calralix.wisdomcampus.model.wallet;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 钱包。password 为支付密码的 MD5。
 */
public class Wallet implements Serializable {

    private static final long serialVersionUID = 1330324538961644L;

    private int id;
    /**
     * BigDecimal keeps the balance as an exact decimal; PaySelectorFragment converts it to double
     * only for the balance check.
     */
    private BigDecimal amount;
    private String password;

    public int getId() {
        return id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getPassword() {
        return password;
    }
}
