/*
 * Pairs a BillType with a float amount for that bill type; both values can be changed through
 * setters, and toString prints both.
 */
package com.meldenia.android.sdk.model;

import com.meldenia.android.sdk.internal.BillType;

/**
 * 余额记录
 */
public class Balance {
	private BillType payType;
    /**
     * Stored as a float, so fractional amounts carry binary rounding; for example, 0.1f is not
     * exactly 0.1.
     */
    private float balance;
    
    public Balance(BillType payType, float balance) {
		this.payType = payType;
		this.balance = balance;
	}
    public float getBalance() {
        return balance;
    }
    public BillType getPayType() {
        return payType;
    }
    public void setBalance(float balance) {
        this.balance = balance;
    }
    public void setPayType(BillType payType) {
        this.payType = payType;
    }
    @Override
    public String toString() {
        return "Balance [payType=" + payType + ", balance=" + balance + "]";
    }
    
    
}
