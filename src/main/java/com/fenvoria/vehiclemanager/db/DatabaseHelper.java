/*
 * Opens the app's SQLite file through ORMLite, creates a table for each listed entity bean on
 * first open, and on a version change drops those tables and builds them again empty. Callers take
 * the shared instance from getHelper and then call getDao, which caches one DAO per entity class
 * by its simple name. onUpgrade drops the same classes that onCreate creates, so a new entity
 * belongs in both lists.
 */
package com.fenvoria.vehiclemanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvoria.vehiclemanager.db.bean.Fee;
import com.fenvoria.vehiclemanager.db.bean.FeeStation;
import com.fenvoria.vehiclemanager.db.bean.FeeType;
import com.fenvoria.vehiclemanager.db.bean.Message;
import com.fenvoria.vehiclemanager.db.bean.Mileage;
import com.fenvoria.vehiclemanager.db.bean.Oil;
import com.fenvoria.vehiclemanager.db.bean.OilTotal;
import com.fenvoria.vehiclemanager.db.bean.OilTotalDetails;
import com.fenvoria.vehiclemanager.db.bean.OilType;
import com.fenvoria.vehiclemanager.db.bean.Org;
import com.fenvoria.vehiclemanager.db.bean.Station;
import com.fenvoria.vehiclemanager.db.bean.Task;
import com.fenvoria.vehiclemanager.db.bean.TaskAttachment;
import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.fenvoria.vehiclemanager.db.bean.VehicleAttachment;
import com.fenvoria.vehiclemanager.db.bean.VehicleIdentify;
import com.fenvoria.vehiclemanager.db.bean.VehicleOrg;
import com.fenvoria.vehiclemanager.db.bean.Violation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库帮助类
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "vehiclemanager.db";// 数据库名称
	/**
	 * Raising this makes the next open call onUpgrade, which empties every listed table, including
	 * rows whose is_submit is still false.
	 */
	private static final int DATABASE_VERSION = 6;// 数据库版本
	private static DatabaseHelper instance;// 数据库帮助类的实例
	/**
	 * Keyed by getSimpleName, so two entity classes sharing a simple name in different packages
	 * would share one entry.
	 */
	private Map<String, Dao> daos = new HashMap<String, Dao>();// 每个table对应的Dao

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Each call issues CREATE TABLE from the class's annotations; an SQLException stops at
		// that table, skips the classes after it and is only printed, so onCreate still returns
		// normally.
		try {
			TableUtils.createTable(connectionSource, Oil.class);
			TableUtils.createTable(connectionSource, OilTotal.class);
			TableUtils.createTable(connectionSource, OilTotalDetails.class);
			TableUtils.createTable(connectionSource, OilType.class);
			TableUtils.createTable(connectionSource, Org.class);
			TableUtils.createTable(connectionSource, Message.class);
			TableUtils.createTable(connectionSource, Station.class);
			TableUtils.createTable(connectionSource, Task.class);
			TableUtils.createTable(connectionSource, TaskAttachment.class);
			TableUtils.createTable(connectionSource, Vehicle.class);
			TableUtils.createTable(connectionSource, VehicleOrg.class);
			TableUtils.createTable(connectionSource, Violation.class);
			TableUtils.createTable(connectionSource, Mileage.class);
			TableUtils.createTable(connectionSource, VehicleAttachment.class);
			TableUtils.createTable(connectionSource, VehicleIdentify.class);
			TableUtils.createTable(connectionSource, Fee.class);
			TableUtils.createTable(connectionSource, FeeStation.class);
			TableUtils.createTable(connectionSource, FeeType.class);
			System.out
					.println("--->TableUtils.createTable(connectionSource, VehicleAttachment.class);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Passing true ignores errors for tables that do not exist, so the sequence runs whatever
		// oldVersion was; oldVersion and newVersion are not read and no rows are carried over.
		try {
			TableUtils.dropTable(connectionSource, Oil.class, true);
			TableUtils.dropTable(connectionSource, OilTotal.class, true);
			TableUtils.dropTable(connectionSource, OilTotalDetails.class, true);
			TableUtils.dropTable(connectionSource, OilType.class, true);
			TableUtils.dropTable(connectionSource, Org.class, true);
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.dropTable(connectionSource, Station.class, true);
			TableUtils.dropTable(connectionSource, Task.class, true);
			TableUtils.dropTable(connectionSource, TaskAttachment.class, true);
			TableUtils.dropTable(connectionSource, Vehicle.class, true);
			TableUtils.dropTable(connectionSource, VehicleOrg.class, true);
			TableUtils.dropTable(connectionSource, Violation.class, true);
			TableUtils.dropTable(connectionSource, Mileage.class, true);
			TableUtils.dropTable(connectionSource, VehicleAttachment.class, true);
			TableUtils.dropTable(connectionSource, VehicleIdentify.class, true);
			TableUtils.dropTable(connectionSource, Fee.class, true);
			TableUtils.dropTable(connectionSource, FeeStation.class, true);
			TableUtils.dropTable(connectionSource, FeeType.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取实例
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		// The method is synchronized on the class, so only one thread checks and builds at a time;
		// the first caller's Context builds the helper and later Context arguments are ignored.
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null)
					instance = new DatabaseHelper(context);
			}
		}
		return instance;
	}

	// Dao按实体类的简单类名缓存
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		String className = clazz.getSimpleName();

		// A key mapped to null falls through to the creation branch below, the same as a missing
		// key.
		if (daos.containsKey(className)) {
			dao = daos.get(className);
		}
		if (dao == null) {
			dao = super.getDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	/**
	 * Close the database connections.
	 */
	@Override
	public void close() {
		// super.close releases ORMLite's connection; the cached DAOs stay in the map, so getDao
		// after close hands back those same objects.
		super.close();
		for (String key : daos.keySet()) {
			Dao dao = daos.get(key);
		}
	}

}
