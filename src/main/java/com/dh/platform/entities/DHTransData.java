/*
 * Keeps one order and its verification. dhorder, region, isSDKOrder and currency are public and
 * written directly; the other fields go through accessors. toString serialises the whole object,
 * including the nested orderInfo, as JSON.
 */
package com.dh.platform.entities;

import com.google.gson.Gson;

/**
 * An order of the pay server (dhorder) for one purchase, and the receipt sent back to verify it.
 */
public class DHTransData {
	public String dhorder;
	public int region;
	public boolean isSDKOrder;
	public String currency;
	private String userid;
	private String proid;
	/**
	 * Price and count are strings here, unlike the float and int of DHPlatformPayInfo, so callers
	 * convert them.
	 */
	private String price;
	private String pronum;
	private String memo;
	private String sdkmemo;
	private String gameid;
	private String channel;
	/**
	 * These three have getters only. They stay null unless the object is filled from JSON.
	 */
	private String sdkClientOrder;
	private String oriPayInfo;
	private DHPlatformOrderResult orderInfo;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPronum(String pronum) {
		this.pronum = pronum;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSdkmemo() {
		return sdkmemo;
	}

	public void setSdkmemo(String sdkmemo) {
		this.sdkmemo = sdkmemo;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSdkClientOrder() {
		return sdkClientOrder;
	}

	public String getOriPayInfo() {
		return oriPayInfo;
	}

	public DHPlatformOrderResult getOrderInfo() {
		return orderInfo;
	}

	@Override
	public String toString() {
		// A new Gson on each call. Gson skips null fields by default, so an order without
		// orderInfo prints with no orderInfo key.
		return new Gson().toJson(this);
	}
}
