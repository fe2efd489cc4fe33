// Stand-in for the Tencent Weibo SDK's AccountModel: the signed-in account's token, expiry and
// open id.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private String accessToken;
	private long expiresIn;
	private String openID;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenID() {
		return openID;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}
}
