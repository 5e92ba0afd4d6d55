package com.fenvoria.vehiclemanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvoria.vehiclemanager.bean.FeeListItem;
import com.fenvoria.vehiclemanager.bean.VehicleInfo;
import com.fenvoria.vehiclemanager.db.bean.Fee;
import com.fenvoria.vehiclemanager.db.bean.FeeStation;
import com.fenvoria.vehiclemanager.db.bean.FeeType;
import com.fenvoria.vehiclemanager.db.bean.Station;
import com.fenvoria.vehiclemanager.db.dao.StationDao;
import com.fenvoria.vehiclemanager.db.service.FeeService;
import com.fenvoria.vehiclemanager.db.service.FeeStationService;
import com.fenvoria.vehiclemanager.db.service.FeeTypeService;
import com.fenvoria.vehiclemanager.db.service.VehicleService;
import com.fenvoria.vehiclemanager.webservice.VehicleManagerWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	@Test
	public void servicesStoreAndReadBackForTheLogin() {
		Context context = RuntimeEnvironment.getApplication();
		VehicleManagerWebService.saveLoginName("zhangsan");
		VehicleInfo used = new VehicleInfo();
		used.setVehicle_id("v1");
		used.setVehicle_no("京A12345");
		used.setIs_used("Y");
		used.setUpdate_time("2026-12-01 08:00:01");
		VehicleInfo unused = new VehicleInfo();
		unused.setVehicle_id("v4");
		unused.setIs_used("N");
		unused.setUpdate_time("2026-12-01 08:00:04");
		VehicleService vehicles = new VehicleService(context);
		vehicles.saveServerVehicleInfoList2DB(Arrays.asList(used, unused));
		assertEquals(1, vehicles.getIsUsedVehicle().size());
		assertEquals("京A12345", vehicles.getVehicleById("v1").getVehicle_no());

		FeeListItem item = new FeeListItem();
		item.setFee_id(7);
		item.setFee_money(15.5);
		item.setFee_time("2026-12-16");
		item.setIs_used("Y");
		FeeService fees = new FeeService(context);
		fees.saveFeeListByVehicle(Arrays.asList(item), "v1");
		item.setFee_money(20);
		fees.saveFeeListByVehicle(Arrays.asList(item), "v1");
		List<Fee> stored = fees.getFeeListByVehicleId("v1");
		assertEquals(1, stored.size());
		assertEquals(20, stored.get(0).getFee_money(), 0.001);
		assertTrue(fees.getUnsubmitedFeeList().isEmpty());

		// the fuel station table and the fee tables after it are all created
		Station station = new Station();
		station.setStation_id("s1");
		station.setLogin_name("zhangsan");
		station.setStation_name("中石化");
		new StationDao(context).save(station);
		FeeStation feeStation = new FeeStation();
		feeStation.setLogin_name("zhangsan");
		feeStation.setStation_name("停车场");
		new FeeStationService(context).addFeeStation(feeStation);
		FeeType type = new FeeType();
		type.setLogin_name("zhangsan");
		type.setFee_type_name("停车费");
		new FeeTypeService(context).addFeeType(type);
		assertEquals(1, new StationDao(context).GetByLoginNameAndStationName("zhangsan", "中石化").size());
		assertEquals(1, new FeeStationService(context).getAllFeeStation().size());
		assertEquals(1, new FeeTypeService(context).getFeeTypeList().size());
	}
}
