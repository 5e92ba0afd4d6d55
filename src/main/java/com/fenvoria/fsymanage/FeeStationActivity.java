/*
 * Fills in GasStationActivity's three hooks for fee locations: the label word, the names read from
 * FeeStationService, and how a newly entered name is stored.
 */
package com.fenvoria.fsymanage;

import com.fenvoria.vehiclemanager.db.bean.FeeStation;
import com.fenvoria.vehiclemanager.db.service.FeeStationService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 费用地点：与 GasStationActivity 相同的界面，站点存于 FeeStationService；点一个把名称返回给调用者（"gas_station"）。
 */
public class FeeStationActivity extends GasStationActivity {

	@Override
	protected String stationWord() {
		return "费用地点";
	}

	@Override
	protected List<String> loadStationNames() {
		List<String> names = new ArrayList<String>();
		for (FeeStation s : new FeeStationService(this).getAllFeeStation()) {
			names.add(s.getStation_name());
		}
		return names;
	}

	@Override
	protected void addStation(String name, String loginName, String updateTime) {
		FeeStation s = new FeeStation();
		// Each new station gets a random UUID. Coordinates are stored as empty strings because
		// only a name is provided.
		s.setStation_id(UUID.randomUUID().toString());
		s.setLogin_name(loginName);
		s.setStation_name(name);
		s.setStation_lat("");
		s.setStation_lng("");
		s.setUpdate_time(updateTime);
		new FeeStationService(this).addFeeStation(s);
	}
}
