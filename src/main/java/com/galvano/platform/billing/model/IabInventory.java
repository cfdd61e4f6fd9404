/*
 * Two lists filled by add calls while the store's purchases are gathered. Both start empty, and
 * the getters return the live lists, not copies, so anything a caller adds or removes through them
 * changes the inventory.
 */
package com.galvano.platform.billing.model;

import java.util.ArrayList;
import java.util.List;

/** What the store holds for the player: purchases made through the game, and those bought outside it. */
public class IabInventory {
    private final List<APurchase> mPurchases = new ArrayList<>();
    private final List<ExternalPurchase> mExternalPurchases = new ArrayList<>();

    public List<APurchase> getPurchases() {
        return mPurchases;
    }

    public void addPurchase(APurchase purchase) {
        mPurchases.add(purchase);
    }

    public List<ExternalPurchase> getExternalPurchases() {
        return mExternalPurchases;
    }

    public void addExternalPurchase(ExternalPurchase purchase) {
        mExternalPurchases.add(purchase);
    }
}
