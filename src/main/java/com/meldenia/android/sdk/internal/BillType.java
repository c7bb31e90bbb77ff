package com.meldenia.android.sdk.internal;

/**
 * The ways a purchase is billed.
 */
public enum BillType {
	/**
	 * GoogleIAB purchases go through the Play Store billing service and return on request code
	 * 188.
	 */
	GoogleIAB, SMS, BillCenter, WebBillIAB
}
