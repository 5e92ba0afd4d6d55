/*
 * Holds a vehicle's history positions and its alarm positions as two separate lists. Both are null
 * until their setters are called.
 */
package com.fenvoria.vehiclemanager.bean;

import java.util.List;

public class CarHistoryTrack {

	private List<CarHistoryTrackPosition> history_list;
	private List<CarHistoryTrackAlarmPosition> alarm_list;
	public List<CarHistoryTrackPosition> getHistory_list() {
		return history_list;
	}
	public void setHistory_list(List<CarHistoryTrackPosition> history_list) {
		this.history_list = history_list;
	}
	public List<CarHistoryTrackAlarmPosition> getAlarm_list() {
		return alarm_list;
	}
	public void setAlarm_list(List<CarHistoryTrackAlarmPosition> alarm_list) {
		this.alarm_list = alarm_list;
	}

}
