/*
 * Describes one order the game asks to pay for: the product, its price and count, the game's own
 * order id, and an ex map for extra keys such as NoticeUrl.
 */
package com.beldaza.models;

import java.util.HashMap;

/**
 * 支付数据，ex的值须为String
 */
public class PayData {

	private String productId;
	private String productName;
	private String description;
	private String submitTime;
	private String myOrderId;
	/**
	 * The pay check rejects 0 or below, so a real order needs a positive value here.
	 */
	private int productRealPrice;
	private int productCount;
	/**
	 * Starts empty so callers can put keys straight away; the pay check reads NoticeUrl from this
	 * map as a String.
	 */
	private HashMap<String, Object> ex = new HashMap<String, Object>();

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getMyOrderId() {
		return myOrderId;
	}

	public void setMyOrderId(String myOrderId) {
		this.myOrderId = myOrderId;
	}

	public int getProductRealPrice() {
		return productRealPrice;
	}

	public void setProductRealPrice(int productRealPrice) {
		this.productRealPrice = productRealPrice;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public HashMap<String, Object> getEx() {
		return ex;
	}

	public void setEx(HashMap<String, Object> ex) {
		this.ex = ex;
	}
}
