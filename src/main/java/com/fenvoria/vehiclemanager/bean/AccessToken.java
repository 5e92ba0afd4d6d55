package com.fenvoria.vehiclemanager.bean;

/**
 * 用户的access token.
 * 
 */
public class AccessToken {
}
