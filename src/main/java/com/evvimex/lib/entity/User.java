/*
 * Logged-in user, as kept in BaseApplication.currentUser. mobtel is the key under which BaseFace
 * caches server data, and the easemob fields hold the chat account.
 */
package com.evvimex.lib.entity;

public class User {
	private String userid;
	private String username;
	private String mobtel;
	private String headImg;
	private int roleStatus;
	private String operatorname;
	private String easemobUsername;
	private String easemobPassword;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getMobtel() {
		return mobtel;
	}

	public String getHeadImg() {
		return headImg;
	}

	public int getRoleStatus() {
		return roleStatus;
	}

	public String getOperatorname() {
		return operatorname;
	}

	public String getEasemobUsername() {
		return easemobUsername;
	}

	public String getEasemobPassword() {
		return easemobPassword;
	}
}
