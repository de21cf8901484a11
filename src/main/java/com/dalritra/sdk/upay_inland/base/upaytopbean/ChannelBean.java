/*
 * Holds a game role's fields, all as strings, including numeric ones such as level, VIP and
 * balance. Only zoneId and zoneName can be read back through getters; the other fields can only be
 * set.
 */
package com.dalritra.sdk.upay_inland.base.upaytopbean;

/**
 * Role data the game submits to the channel; sent on as JSON.
 */
public class ChannelBean {
	/**
	 * Values are kept exactly as the game passes them; no field is checked or converted.
	 */
	private String roleId;
	private String roleName;
	private String roleLevel;
	private String zoneId;
	private String zoneName;
	private String vip;
	private String balance;
	private String partyName;
	private String createTime;

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
