/*
 * The fields are filled from the data object of a guest answer; userinfo is a Gson JsonElement, so
 * any JSON form is kept as sent.
 */
package com.dh.platform.channel.dhunion.entity;

import com.google.gson.JsonElement;

/**
 * The account of a guest sign-in answer.
 */
public class LoginData {
	public long id;
	public String accountid;
	public String account;
	public String accountview;
	public String token;
	public String mobileinfo;
	public long timestamp;
	public String sign;
	public String region;
	public JsonElement userinfo;
}
