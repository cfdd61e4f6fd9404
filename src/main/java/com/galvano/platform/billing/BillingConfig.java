/*
 * An immutable holder for the three billing start-up choices, set once in the constructor and read
 * back through the getters. Nothing here checks or defaults them, so a null country code or user
 * key passes through as given.
 */
package com.galvano.platform.billing;

/** How the game starts billing: the buyer's country and user key, and whether the store takes the pay server's payment settings. */
public class BillingConfig {
    private final String customCountryCode;
    private final String customUserKey;
    private final boolean useJoypleBillingConfig;

    public BillingConfig(String customCountryCode, String customUserKey, boolean useJoypleBillingConfig) {
        this.customCountryCode = customCountryCode;
        this.customUserKey = customUserKey;
        this.useJoypleBillingConfig = useJoypleBillingConfig;
    }

    public String getCustomCountryCode() {
        return customCountryCode;
    }

    public String getCustomUserKey() {
        return customUserKey;
    }

    public boolean getUseJoypleBillingConfig() {
        return useJoypleBillingConfig;
    }
}
