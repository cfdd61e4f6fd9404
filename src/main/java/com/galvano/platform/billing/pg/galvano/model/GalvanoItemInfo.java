/*
 * Wraps one product's JSON object as an AItemInfo. The price and the two reward point values are
 * parsed once into doubles in the constructor, while every string getter reads the held JSON again
 * on each call. A missing key gives an empty string through optString, and an unparseable number
 * becomes 0.
 */
package com.galvano.platform.billing.pg.galvano.model;

import com.galvano.platform.billing.model.AItemInfo;

import org.json.JSONObject;

public class GalvanoItemInfo extends AItemInfo {
	private final JSONObject mOriginalJson;
	private double mPrice;
	private double mRewardPoints;
	private double mRewardBonusPoints;

	public GalvanoItemInfo(JSONObject json) {
		mOriginalJson = json;
		mPrice = parseDouble(json.optString("productPrice"));
		mRewardPoints = parseDouble(json.optString("rewardPoints"));
		mRewardBonusPoints = parseDouble(json.optString("rewardBonusPoints"));
	}

	/**
	 * Double.parseDouble throws NumberFormatException for text such as "" or "abc", so a missing
	 * or malformed field yields 0 rather than failing construction.
	 */
	private double parseDouble(String doubleString) {
		try {
			return Double.parseDouble(doubleString);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String getCurrency() {
		return mOriginalJson.optString("currencyCode");
	}

	@Override
	public String getCurrencySymbol() {
		return mOriginalJson.optString("currencySymbol");
	}

	@Override
	public String getDescription() {
		return mOriginalJson.optString("productDescription");
	}

	@Override
	public String getDisplayPrice() {
		// A missing or false "existCurrencyInfo" flag selects "defaultDisplayPrice" instead.
		return mOriginalJson.optBoolean("existCurrencyInfo") ?
				mOriginalJson.optString("displayPrice") : mOriginalJson.optString("defaultDisplayPrice");
	}

	@Override
	public String getIconUrl() {
		return "";
	}

	@Override
	public String getItemType() {
		return "inapp";
	}

	/**
	 * The original price equals the current price, since no separate pre-discount value is parsed.
	 */
	@Override
	public double getOriginalPrice() {
		return mPrice;
	}

	@Override
	public double getPrice() {
		return mPrice;
	}

	@Override
	public String getProductId() {
		return mOriginalJson.optString("productId");
	}

	@Override
	public double getRewardBonusPoints() {
		return mRewardBonusPoints;
	}

	@Override
	public double getRewardPoints() {
		return mRewardPoints;
	}

	@Override
	public String getTitle() {
		return mOriginalJson.optString("productName");
	}
}
