package com.fenvoria.vehiclemanager.bean;

/**
 * GPS 平台的车辆状态
 */
public class CarStatus {
}
