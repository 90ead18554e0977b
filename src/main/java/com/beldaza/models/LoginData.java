/*
 * Holds the user id, session id and an optional string map from a login or account change. All
 * fields start null, and the map is added to the game's JSON only when it is set.
 */
package com.beldaza.models;

import java.util.HashMap;

/**
 * 登录数据，new LoginData()为空的登录数据
 */
public class LoginData {

	private String userId;
	private String sessionId;
	private HashMap<String, String> ex;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public HashMap<String, String> getEx() {
		return ex;
	}

	public void setEx(HashMap<String, String> ex) {
		this.ex = ex;
	}
}
