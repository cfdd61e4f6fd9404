/* Stand-in for Play Billing: the buyer id the game gave the purchase flow. */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String accountId;

    AccountIdentifiers(String accountId) {
        this.accountId = accountId;
    }

    public String a() {
        return accountId;
    }
}
