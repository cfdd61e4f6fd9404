/* Stand-in for Play Billing: the purchase's own id that the game gave the purchase flow (its payment key). */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String profileId;

    AccountIdentifiers(String profileId) {
        this.profileId = profileId;
    }

    /** The purchase's own id, which tells one purchase of a player from another. */
    public String getObfuscatedProfileId() {
        return profileId;
    }
}
