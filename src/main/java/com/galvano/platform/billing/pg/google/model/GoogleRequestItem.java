/*
 * Play's request item: always the Google market and the USD money type, and sellable only once its
 * Play product details have been set through setPGItemInfo.
 */
package com.galvano.platform.billing.pg.google.model;

import com.galvano.platform.billing.PurchaseRequest;
import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.Market;

public class GoogleRequestItem extends ARequestItem {

    public GoogleRequestItem(String userKey, String countryCode, PurchaseRequest purchaseRequest) {
        super(userKey, countryCode, purchaseRequest);
    }

    /** Google Play sells only the products it has details for. */
    @Override
    public InAppItemResult getCreateResult() {
        if (getPGItemInfo() == null) {
            // The message names the product id, so the failure shows which item lacked store
            // details.
            return new InAppItemResult(-3501, "Google Play has no product " + getProductId());
        }
        return new InAppItemResult(0, "");
    }

    @Override
    public Market getMarket() {
        return Market.GOOGLE;
    }

    @Override
    public eMoneyType getMoneyType() {
        return eMoneyType.USD;
    }
}
