package com.fenvoria.vehiclemanager.bean;

/**
 * GPS 平台车辆的最后一条短信
 */
public class CarLastMsg {
}
