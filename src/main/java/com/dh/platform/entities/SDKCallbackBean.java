/*
 * A write-only holder. Every value, codes and flags included, is a String, so each one appears
 * quoted when serialised, for example isCancel "1". Unset fields stay null.
 */
package com.dh.platform.entities;

/**
 * The JSON data of a failed or cancelled result.
 */
public class SDKCallbackBean {
	private String errMsg;
	private String errCode;
	private String channelType;
	/**
	 * A string flag, not a boolean; its values are up to the caller that sets it.
	 */
	private String isCancel;
	private String result;
	private String cpMemo;
	private String sdkClientOrder;
	private String sdkServerOrder;
	private String oriPayInfo;

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public void setIsCancel(String isCancel) {
		this.isCancel = isCancel;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setCpMemo(String cpMemo) {
		this.cpMemo = cpMemo;
	}

	public void setSdkClientOrder(String sdkClientOrder) {
		this.sdkClientOrder = sdkClientOrder;
	}

	public void setSdkServerOrder(String sdkServerOrder) {
		this.sdkServerOrder = sdkServerOrder;
	}

	public void setOriPayInfo(String oriPayInfo) {
		this.oriPayInfo = oriPayInfo;
	}
}
