/*
 * Looks up FeeStation rows by login name, alone or together with a station name, through the
 * inherited ormliteDao. Each method builds an equality Where, prepares it and runs it; on a
 * SQLException the trace is printed and null comes back instead of a list.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.FeeStation;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class FeeStationDao extends BaseDao<FeeStation, String> 
{
	public FeeStationDao(Context context) 
    {
		super(context);
	}	
	
    public List<FeeStation> GetByLoginName(String login_name)
    {
		QueryBuilder<FeeStation, String> statementBuilder = ormliteDao.queryBuilder();
		List<FeeStation> list = null;
		try
		{
			Where<FeeStation, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			PreparedQuery<FeeStation> preparedQuery = statementBuilder.prepare();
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
     * Both columns must match. FeeService calls this to see whether a station name is already
     * stored for the current login, and treats an empty list as "not yet stored".
     */
    public List<FeeStation> GetByLoginNameAndStationName(String login_name, String station_name)
    {
		QueryBuilder<FeeStation, String> statementBuilder = ormliteDao.queryBuilder();
		List<FeeStation> list = null;
		try
		{
			Where<FeeStation, String> where = statementBuilder.where();
			where.eq("login_name", login_name).and().eq("station_name", station_name);
			PreparedQuery<FeeStation> preparedQuery = statementBuilder.prepare();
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
