package com.fenvoria.vehiclemanager.bean;

/**
 * 历史轨迹中的一个位置点
 */
public class CarHistoryTrackPosition {
}
