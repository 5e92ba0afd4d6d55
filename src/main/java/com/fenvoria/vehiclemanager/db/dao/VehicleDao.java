package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.Vehicle;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class VehicleDao extends BaseDao<Vehicle, String> 
{
	public VehicleDao(Context context) 
	{
		super(context);
	}
	
	/**
	 * Every vehicle stored under one login name. Returns null, not an empty list, if the query
	 * fails.
	 */
	public List<Vehicle> GetByLoginName(String login_name)
	{
		QueryBuilder<Vehicle, String> statementBuilder = ormliteDao.queryBuilder();
		List<Vehicle> list = null;
		try
		{
			Where<Vehicle, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			PreparedQuery<Vehicle> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
		return list;
	}
	
	/**
	 * Vehicles of every login that are bound to no GPS device, that is whose gbos_relation_code
	 * is null or empty. Returns null if the query fails.
	 */
	public List<Vehicle> getUnBindVehicleList()
	{
		QueryBuilder<Vehicle, String> statementBuilder = ormliteDao.queryBuilder();
		List<Vehicle> list = null;
		try
		{
			Where<Vehicle, String> where = statementBuilder.where();
			where.or(where.isNull("gbos_relation_code"), where.eq("gbos_relation_code", ""));
			PreparedQuery<Vehicle> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
		return list;
	}
}
