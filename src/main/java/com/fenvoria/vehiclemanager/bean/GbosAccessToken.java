/*
 * Holds a single access token string, which is null until setAccessToken is called.
 */
package com.fenvoria.vehiclemanager.bean;

/**
 * GPS 平台的 access token 返回
 */
public class GbosAccessToken {
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
