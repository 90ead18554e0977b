/*
 * Holds the role the game reports when it creates a role, enters the game or levels up. It carries
 * the server, the role name, the level, a numeric and a string role id, and an ex map for other
 * values.
 */
package com.beldaza.models;

import java.util.HashMap;

/**
 * 角色数据，由游戏填写
 */
public class PlayerData {

	private String serverNo;
	private String serverName;
	private String roleIdStr;
	private String roleName;
	/**
	 * The tests expect roleIdStr to be shown in its place when this is 0.
	 */
	private int roleId;
	private int level;
	/**
	 * Starts empty so the game can put extra values such as roleCTime at once.
	 */
	private HashMap<String, Object> ex = new HashMap<String, Object>();

	public String getServerNo() {
		return serverNo;
	}

	public void setServerNo(String serverNo) {
		this.serverNo = serverNo;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleIdStr() {
		return roleIdStr;
	}

	public void setRoleIdStr(String roleIdStr) {
		this.roleIdStr = roleIdStr;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public HashMap<String, Object> getEx() {
		return ex;
	}

	public void setEx(HashMap<String, Object> ex) {
		this.ex = ex;
	}
}
