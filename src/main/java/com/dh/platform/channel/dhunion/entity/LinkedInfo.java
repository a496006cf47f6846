package com.dh.platform.channel.dhunion.entity;

/**
 * A channel account linked to the signed-in account.
 */
public class LinkedInfo {
	public String channel;
	public String account;
	public String accountid;
}
