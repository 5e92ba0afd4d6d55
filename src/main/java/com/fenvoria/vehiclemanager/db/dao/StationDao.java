/*
 * Queries stored stations by login name, alone or together with a station name, on top of the
 * generic table access inherited from BaseDao.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.Station;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class StationDao extends BaseDao<Station, String> 
{
	public StationDao(Context context) 
	{
		super(context);
	}
	
	/**
	 * Every station stored under one login name; null, not an empty list, if the query fails.
	 */
	public List<Station> GetByLoginName(String login_name)
	{
		QueryBuilder<Station, String> statementBuilder = ormliteDao.queryBuilder();
		List<Station> list = null;
		try
		{
			Where<Station, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			PreparedQuery<Station> preparedQuery = statementBuilder.prepare();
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
	 * Matches login_name AND station_name, so one user's station of a given name never finds
	 * another user's. The result is a list, empty when nothing matches and null on failure.
	 */
	public List<Station> GetByLoginNameAndStationName(String login_name, String station_name)
	{
		QueryBuilder<Station, String> statementBuilder = ormliteDao.queryBuilder();
		List<Station> list = null;
		try
		{
			Where<Station, String> where = statementBuilder.where();
			where.eq("login_name", login_name).and().eq("station_name", station_name);
			PreparedQuery<Station> preparedQuery = statementBuilder.prepare();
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
