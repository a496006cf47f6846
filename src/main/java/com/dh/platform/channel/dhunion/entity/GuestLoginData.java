package com.dh.platform.channel.dhunion.entity;

/**
 * The account server's answer to a guest sign-in: result 1 is a login; other results are in
 * DHPlatform2dhunion.guestLogin.
 */
public class GuestLoginData {
	public int result;
	public String resultInfo;
	public LoginData data;
	public LinkedInfo[] bindChannel;
	public boolean canBind;
}
