/*
 * Holds the pay server's verification of one order. Result, price and currency can be set; the
 * order id and product id can only be read.
 */
package com.dh.platform.entities;

/**
 * The pay server's answer on an order it verified.
 */
public class DHPlatformOrderResult {
	private int result;
	private String dh_order;
	private String proId;
	private int price;
	private String currency;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDh_order() {
		return dh_order;
	}

	public String getProId() {
		return proId;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public String toString() {
		// Prints all five fields, for logging an answer.
		return "DHPlatformOrderResult{result=" + result + ", dh_order=" + dh_order + ", proId=" + proId + ", price=" + price + ", currency=" + currency + "}";
	}
}
