/*
 * Parses the pay server's payment-limit JSON once, at construction, into a currency code and an
 * ordered list of choices.
 */
package com.galvano.platform.billing.ui.limit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The payment limits the player may choose, as the pay server sends them: currency_code and items [{label, price, selected}]. */
public class JoyplePaymentLimitConfig {
    private final String currencyCode;
    private final List<JoyplePaymentLimitItem> items = new ArrayList<>();

    public JoyplePaymentLimitConfig(JSONObject json) {
        currencyCode = json.optString("currency_code");
        JSONArray array = json.optJSONArray("items");
        // No items array gives an empty list; absent fields give label "", price NaN and selected
        // false.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            items.add(new JoyplePaymentLimitItem(item.optString("label"), item.optDouble("price"), item.optBoolean("selected")));
        }
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public List<JoyplePaymentLimitItem> getItems() {
        // The list itself is returned, so changes to it change this config.
        return items;
    }
}
