/*
 * Holds one row of the currency-setting list: an image, a display name and an id, fixed at
 * construction, plus a checked flag that can change.
 */
package elnenia.com.stock365.mobile.rate;

import android.graphics.drawable.Drawable;

class CurrencyList {
    private final String countryName;
	private final Drawable countryImage;

	private final String countryId;

	/**
	 * Package-visible and mutable so CurrencySettingActivity can flip it on item clicks and read
	 * it when saving.
	 */
	boolean checked = false;

    /**
     * コンストラクタ
     */
    public CurrencyList(Drawable countryImage, String countryName,  String countryId, boolean isChecked) {
        this.countryImage = countryImage;
        this.countryName = countryName;
        this.countryId = countryId;
        checked = isChecked;
    }

    /**
     * @return countryImage 国画像
     */
    public Drawable getCountryImage() {
        return countryImage;
    }

	/**
	 * @return countryName 国名
	 */
	public String getCountryName() {
		return countryName;
	}


	/**
	 * @return countryId 国ID
	 */
	public String getCountryId() {
		return countryId;
	}
}
