/*
 * A read-only holder of one purchase: the user, the product and its count, the price and currency,
 * the role, area and region, and three memo texts. A field missing from the JSON stays null, or 0
 * for the numbers.
 */
package com.dh.platform.entities;

/**
 * One purchase, from the JSON of MyReflex.doPay.
 */
public class DHPlatformPayInfo {
	private String uid;
	private String uname;
	private String proId;
	private String proName;
	private int proNum;
	/**
	 * The price is a float, so an amount such as 0.99 is kept inexact. Round it when turning it
	 * into fen.
	 */
	private float price;
	private String currency;
	private String roleId;
	private int areaId;
	private String region;
	private String memo;
	private String remark;
	private String sdk_memo;

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getProId() {
		return proId;
	}

	public String getProName() {
		return proName;
	}

	public int getProNum() {
		return proNum;
	}

	public float getPrice() {
		return price;
	}

	public String getCurrency() {
		return currency;
	}

	public String getRoleId() {
		return roleId;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getRegion() {
		return region;
	}

	public String getMemo() {
		return memo;
	}

	public String getRemark() {
		return remark;
	}

	public String getSdk_memo() {
		return sdk_memo;
	}
}
