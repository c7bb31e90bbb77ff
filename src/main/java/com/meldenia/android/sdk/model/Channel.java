/*
 * Holds the billing configuration of one channel: its ids, payment channel name, key pair, pay
 * type, creation time and state, each read and written through plain accessors. It implements
 * Serializable, so instances can be written out and read back as long as serialVersionUID is
 * unchanged.
 */
package com.meldenia.android.sdk.model;

import java.io.Serializable;

public class Channel implements Serializable {

	/**
	 * Fixed serialization version. Changing it makes previously serialized Channel data fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 6045173674565490083L;
	private String appId = null; // 渠道在计费平台的ID
	/**
	 * The numeric fields default to 0 and the String fields to null until their setters run.
	 */
	private long gId;               //  游戏编号
	private long pcId;              //渠道编号
	private String payChannel = null; // 计费渠道
	private String publicKey = null;   //计费公钥
	private String secretKey = null;     //计费私钥
	private int payType;      //支付方式
	private long createTime; //创建时间
	private int pcState;     //渠道状态

	public String getAppId() {
		return appId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public int getPayType() {
		return payType;
	}

	public long getPcId() {
		return pcId;
	}

	public int getPcState() {
		return pcState;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public long getgId() {
		return gId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setPcId(long pcId) {
		this.pcId = pcId;
	}

	public void setPcState(int pcState) {
		this.pcState = pcState;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setgId(long gId) {
		this.gId = gId;
	}


}
