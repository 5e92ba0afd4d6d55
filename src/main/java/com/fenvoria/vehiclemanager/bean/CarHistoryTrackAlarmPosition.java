package com.fenvoria.vehiclemanager.bean;

/**
 * 历史轨迹中的一个报警点
 */
public class CarHistoryTrackAlarmPosition {
}
