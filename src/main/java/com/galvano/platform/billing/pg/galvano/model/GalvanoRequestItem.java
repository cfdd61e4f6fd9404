/*
 * Builds a request item whose market, currency and payload values are all fixed, so only the SKU,
 * name, description and developer payload vary per purchase.
 */
package com.galvano.platform.billing.pg.galvano.model;

import com.galvano.platform.billing.eMoneyType;
import com.galvano.platform.billing.model.ARequestItem;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;

public class GalvanoRequestItem extends ARequestItem {
	public GalvanoRequestItem(String sku, String itemName, String description, String developerPayload) {
		// The item type "inapp" matches GalvanoItemInfo.getItemType().
		super(sku, "inapp", itemName, description, 0, developerPayload);
	}

	@Override
	public InAppItemResult getCreateResult() {
		return new InAppItemResult(0, "");
	}

	@Override
	public Market getMarket() {
		return Market.PG_JOYPLE;
	}

	@Override
	public eMoneyType getMoneyType() {
		return eMoneyType.USD;
	}

	@Override
	public String getPGDeveloperPayload() {
		return "";
	}

	@Override
	public JSONObject toExtraJSON() {
		return null;
	}
}
