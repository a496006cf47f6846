/*
 * Integer request codes that identify SDK operations, plus a few string names. The class extends
 * DHConst, so REQ_INIT, RET_OK and RET_FAIL, which DHAnalysis and the channels use, can be reached
 * through this class as well.
 */
package com.dh;

import com.dh.framework.constant.DHConst;

public class DHSDKConst extends DHConst {
	/**
	 * The values have gaps, for example none at 3, and each code is different from every other
	 * code declared in this class.
	 */
	public static final int REQ_LOGIN = 1;
	public static final int REQ_PAY = 2;
	public static final int REQ_LOGIN_OUT = 4;
	public static final int REQ_AD = 5;
	public static final int REQ_SHARE = 6;
	public static final int REQ_PUSH = 7;
	public static final int REQ_ROOM_TEAM = 8;
	public static final int REQ_ROOM_NATIONAL = 9;
	public static final int REQ_ROOM_QUIT = 10;
	public static final int REQ_ROOM_UPDATE = 11;
	public static final int REQ_ROOM_MEMBER = 12;
	public static final int REQ_MESSAGE = 13;
	public static final int REQ_TRANSLATION = 14;
	public static final int REQ_VOICE_UPLOAD = 15;
	public static final int REQ_VOICE_DOWNLOAD = 16;
	public static final int REQ_VOICE_PLAY = 17;
	public static final int REQ_VOICE_STT = 18;
	public static final int REQ_LIKE = 19;
	public static final int REQ_SKUS = 20;
	public static final int REQ_INVITE = 21;
	public static final int REQ_ADDICT = 22;
	public static final int REQ_LINK = 23;

	public static final int REQ_LINK_INFO = 24;

	public static final int REQ_AD_READY = 25;

	/**
	 * 日本相关接口
	 */
	public static final int REQ_JAPAN_CHECK_DEVICE = 26;
	public static final int REQ_JAPAN_BIND_DEVICE = 27;
	public static final int REQ_JAPAN_SETTING_CODE = 28;
	public static final int REQ_JAPAN_QUICK_LOGIN = 29;
	public static final int REQ_JAPAN_REQUEST_CODE = 30;
	public static final int REQ_ADDICT_CHECK_REAL = 31;

	public static final int REQ_ADDICTED = 32;

	public static final int REQ_PLUGIN = 33;

	/**
	 * After 33 the numbering jumps to 99 and then to 105–107. A new code must not reuse any value
	 * already taken here.
	 */
	public static final int REQ_EXEC = 99;
	public static final int REQ_SCREEN_CHANGED = 105;
	public static final int REQ_FORCE_UPDATE_GAME = 106;
	public static final int REQ_MEDIA_UPLOAD_PAY = 107;

    /**
     * These constants are strings, compared by their text rather than by number. Their values
     * match their names written in lower camel case.
     */
    public static final String CheckDeviceCodeBind = "checkDeviceCodeBind";
    public static final String DeviceCodeSetPwdWithDeviceCode = "deviceCodeSetPwdWithDeviceCode";
    public static final String DeviceCodeQuickLoginWithTarget = "deviceCodeQuickLoginWithTarget";
    public static final String BindDeviceCode = "bindDeviceCode";
    public static final String CurrentDeviceCode = "currentDeviceCode";
}
