/*
 * A read-only holder of a role's zone, area, role id and name. There are no setters, and a key
 * missing from the JSON leaves its getter returning null.
 */
package com.dh.platform.entities;

/**
 * The game's role, from the JSON of MyReflex.setGameUserInfo.
 */
public class DHPlatformGameUserInfo {
	private String zoneId;
	private String areaId;
	private String roleId;
	private String roleName;

	public String getZoneId() {
		return zoneId;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}
}
