package com.dh.platform.entities;

/**
 * A purchase to report to an ad-attribution media: the media (1..5, see DHMediaUploadUtils), the
 * amount in fen, the unit the media takes (1 fen, 2 yuan) and the order.
 */
public class DHMediaUploadBean {
	private int mediaType;
	private int currencyAmountFen;
	private int uploadUnit;
	private String orderId;

	public DHMediaUploadBean(int mediaType, int currencyAmountFen, int uploadUnit, String orderId) {
		this.mediaType = mediaType;
		this.currencyAmountFen = currencyAmountFen;
		this.uploadUnit = uploadUnit;
		this.orderId = orderId;
	}

	public int getMediaType() {
		return mediaType;
	}

	public int getCurrencyAmountFen() {
		return currencyAmountFen;
	}

	public int getUploadUnit() {
		return uploadUnit;
	}

	public String getOrderId() {
		return orderId;
	}
}
