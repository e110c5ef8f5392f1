/*
 * Carries one Wallet object set at construction and stored as given, with no null check.
 */
package net.calralix.wisdomcampus.model.event;

import net.calralix.wisdomcampus.model.wallet.Wallet;

public class WalletEvent {

    private Wallet wallet;

    public WalletEvent(Wallet wallet) {
        this.wallet = wallet;
    }

    public Wallet getWallet() {
        return wallet;
    }
}
