package com.dh.platform.entities;

/**
 * A product of the store as the game gets it from querySkus.
 */
public class DHSKUS {
	public String productId;
	public String productName;
	public String productPrice;
	public String productCurrency;
	public String productTitle;
	public String productDescription;
	public String originalData;
}
