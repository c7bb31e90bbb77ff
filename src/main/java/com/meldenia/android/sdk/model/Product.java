/*
 * Describes one purchasable item as a set of String attributes, including price, points, status
 * and creation time, so any numeric parsing is left to callers. It is Serializable, and every
 * field starts as null until its setter runs.
 */
package com.meldenia.android.sdk.model;

import java.io.Serializable;

/**
 * 商品信息
 *
 */
public class Product implements Serializable {

	/**
	 * Fixed version id. Changing it breaks reading Product objects that were serialized with the
	 * current value.
	 */
	private static final long serialVersionUID = 7502280107879980573L;
	private String product_id = null;
	private String product_name = null;
	private String product_showname = null;
	/**
	 * A String like every other field here, so a value such as "6.99" must be parsed by the caller
	 * before any arithmetic.
	 */
	private String product_price = null;
	private String product_point = null;
	private String product_currency = null;
	private String product_parameter = null;
	private String product_status = null;
	private String product_create_time = null;
	private String sid = null;
	private String product_type = null;

	public String getProduct_create_time() {
		return product_create_time;
	}

	public String getProduct_currency() {
		return product_currency;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getProduct_parameter() {
		return product_parameter;
	}

	public String getProduct_point() {
		return product_point;
	}

	public String getProduct_price() {
		return product_price;
	}

	public String getProduct_showname() {
		return product_showname;
	}

	public String getProduct_status() {
		return product_status;
	}

	public String getProduct_type() {
		return product_type;
	}

	public String getSid() {
		return sid;
	}

	/**
	 * Returns product_parameter, the same value as getProduct_parameter. There is no separate
	 * pay-type field, so setting the parameter also changes what this method returns.
	 */
	public String payType() {
		return product_parameter;
	}

	public void setProduct_create_time(String product_create_time) {
		this.product_create_time = product_create_time;
	}

	public void setProduct_currency(String product_currency) {
		this.product_currency = product_currency;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setProduct_parameter(String product_parameter) {
		this.product_parameter = product_parameter;
	}

	public void setProduct_point(String product_point) {
		this.product_point = product_point;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public void setProduct_showname(String product_showname) {
		this.product_showname = product_showname;
	}

	public void setProduct_status(String product_status) {
		this.product_status = product_status;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

}
