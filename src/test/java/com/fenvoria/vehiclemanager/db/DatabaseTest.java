/*
 * Exercises the database layer directly on the Robolectric application context, with no screen.
 * The first test stores vehicles and fees through the service classes under one saved login name
 * and reads them back, then saves a second login and stores a fuel station, a fee station and a
 * fee type under it. The second test drops the fee tables, sets the stored version back to 5 and
 * reopens the helper, so its upgrade path has to create the tables again.
 */
package com.fenvoria.vehiclemanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	@Test
	public void servicesStoreAndReadBackForTheLogin() {
		Context context = RuntimeEnvironment.getApplication();
		// Saved before any service is used; the reads below are checked under this login name.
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
		// Two vehicles stored, but only v1 is marked in use, so one comes back.
		vehicles.saveServerVehicleInfoList2DB(Arrays.asList(used, unused));
		assertEquals(1, vehicles.getIsUsedVehicle().size());
		assertEquals("京A12345", vehicles.getVehicleById("v1").getVehicle_no());

		FeeListItem item = new FeeListItem();
		item.setFee_id(7007);
		item.setFee_money(15.5);
		item.setFee_time("2026-12-16");
		item.setUpdate_time("2026-12-16 12:00:00");
		item.setIs_used("Y");
		item.setRemark("过路费");
		item.setStation_name("收费站");
		FeeService fees = new FeeService(context);
		fees.saveFeeListByVehicle(Arrays.asList(item), "v1");
		assertEquals("过路费", fees.getFeeByFeeId(7007).getRemark());
		// The fee item's station name is stored and read back as the station address.
		assertEquals("收费站", fees.getFeeByFeeId(7007).getStation_address());
		// Saving the same fee id again with a new amount updates the row: one copy with 20
		// remains.
		item.setFee_money(20);
		fees.saveFeeListByVehicle(Arrays.asList(item), "v1");
		int copies = 0;
		for (Fee f : fees.getFeeListByVehicleId("v1")) {
			copies += f.getFee_id() == 7007 ? 1 : 0;
		}
		assertEquals(1, copies);
		assertEquals(20, fees.getFeeByFeeId(7007).getFee_money(), 0.001);
		// A fee stored from the server list is marked as submitted.
		assertTrue(fees.getFeeByFeeId(7007).isIs_submit());

		// the fuel station table and the fee tables after it are all created (a login of its own)
		VehicleManagerWebService.saveLoginName("dbtest");
		Station station = new Station();
		station.setStation_id("s1");
		station.setLogin_name("dbtest");
		station.setStation_name("中石化");
		new StationDao(context).save(station);
		FeeStation feeStation = new FeeStation();
		feeStation.setLogin_name("dbtest");
		feeStation.setStation_name("停车场");
		new FeeStationService(context).addFeeStation(feeStation);
		FeeType type = new FeeType();
		type.setLogin_name("dbtest");
		type.setFee_type_name("停车费");
		new FeeTypeService(context).addFeeType(type);
		// Each query finds exactly one row, which also shows all three tables exist.
		assertEquals(1, new StationDao(context).GetByLoginNameAndStationName("dbtest", "中石化").size());
		assertEquals(1, new FeeStationService(context).getAllFeeStation().size());
		assertEquals(1, new FeeTypeService(context).getFeeTypeList().size());
	}

	@Test
	public void anUpgradeFromAnInstallWithoutTheFeeTablesCreatesThem() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHelper old = new DatabaseHelper(context);
		SQLiteDatabase db = old.getWritableDatabase();
		// Both fee tables are dropped and the version set to 5, the layout of an install made
		// before these tables.
		db.execSQL("DROP TABLE fee");
		db.execSQL("DROP TABLE fee_type");
		db.setVersion(5);
		// Closed so the next helper opens the file anew, sees version 5 and runs its upgrade.
		old.close();
		DatabaseHelper upgraded = new DatabaseHelper(context);
		upgraded.getWritableDatabase();
		// countOf succeeds only if the table exists again, and 0 shows it was created empty.
		assertEquals(0, upgraded.getDao(Fee.class).countOf());
		assertEquals(0, upgraded.getDao(FeeType.class).countOf());
		upgraded.close();
	}
}
