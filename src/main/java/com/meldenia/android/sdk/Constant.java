package com.meldenia.android.sdk;

/**
 * Names shared with the pay center and the payment pages.
 */
public class Constant {
	/** Keys of a Google purchase committed to the pay center. */
	public static final String SIGNED_DATA = "signedData";
	/**
	 * Pairs with SIGNED_DATA: the purchase data and its signature go under these two keys.
	 */
	public static final String SIGNATURE = "signature";

	/** The name under which the payment pages reach their activity's JavaScript bridge. */
	public static final String INVOKE_METHOD = "meldenia";

	/** The extra that sets a payment page's screen orientation, and its values. */
	public static final String SCREEN_ORIENTATION = "screen_orientation";
	/**
	 * The two values of SCREEN_ORIENTATION.
	 */
	public static final String SCREEN_LANDSCAPE = "landscape";
	public static final String SCREEN_PORTRAIT = "portrait";
}
