/*
 * Holds one saved sign-in: a plain holder of account id, name, display name, token, region and
 * time.
 */
package com.dh.platform.channel.esoul.entities;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A saved sign-in (one row of table DHSigninInfo in dhsignin.db), keyed by the account id.
 */
@Table(name = "DHSigninInfo")
public class DHSigninInfo {
	/**
	 * Marks uid as the key of the table row.
	 */
	@Id
	private String uid;
	private String uname;
	private String token;
	private String accountview;
	private String region;
	private long time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAccountview() {
		return accountview;
	}

	public void setAccountview(String accountview) {
		this.accountview = accountview;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Leaves the token out, so logging an instance does not print it.
		return "DHSigninInfo{uid=" + uid + ", uname=" + uname + ", accountview=" + accountview + ", region=" + region
				+ ", time=" + time + "}";
	}
}
