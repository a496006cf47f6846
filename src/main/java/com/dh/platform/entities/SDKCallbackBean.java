package com.dh.platform.entities;

/**
 * The JSON data of a failed or cancelled result.
 */
public class SDKCallbackBean {
	private String errMsg;
	private String errCode;
	private String channelType;
	private String isCancel;
	private String result;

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
}
