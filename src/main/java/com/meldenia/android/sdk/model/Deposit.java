/*
 * Records one top-up: the order id, the BillType used, the deposited amount as a float, and an
 * associated Balance, all of which can be changed through setters.
 */
package com.meldenia.android.sdk.model;

import com.meldenia.android.sdk.internal.BillType;

/**
 * 充值记录
 */
public class Deposit {
    private String orderId;
    private BillType payType;
    private float deposit;
    /**
     * Holds the Balance reference that was passed in, not a copy, so later changes made to that
     * Balance show through here. toString embeds Balance.toString, e.g. balance=Balance
     * [payType=..., balance=5.0].
     */
    private Balance balance;
    
    public Deposit(String orderId, BillType payType, float deposit,
			Balance balance) {
		this.orderId = orderId;
		this.payType = payType;
		this.deposit = deposit;
		this.balance = balance;
	}
    
    public Balance getBalance() {
        return balance;
    }
    public float getDeposit() {
        return deposit;
    }
    public String getOrderId() {
        return orderId;
    }
    public BillType getPayType() {
        return payType;
    }
    public void setBalance(Balance balance) {
        this.balance = balance;
    }
    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public void setPayType(BillType payType) {
        this.payType = payType;
    }
    @Override
    public String toString() {
        return "Deposit [orderId=" + orderId + ", payType=" + payType
                + ", deposit=" + deposit + ", balance=" + balance + "]";
    }
    
    
    
}
