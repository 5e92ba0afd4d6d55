/*
 * Reads Oil rows by submit flag, by vehicle or by oil_id through the inherited ormliteDao. It
 * follows the same pattern as the fee queries: build a Where, prepare it, run it, and return null
 * after printing any SQLException.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.Oil;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class OilDao extends BaseDao<Oil, String> {
	
	public OilDao(Context context) 
	{
		super(context);
	}	
	
	/**
	 * Matches the boolean is_submit column; false gives the records still marked unsubmitted.
	 */
	public List<Oil> getByIsSubmit(boolean isSubmit)
	{
		QueryBuilder<Oil, String> statementBuilder = ormliteDao.queryBuilder();
		List<Oil> list = null;
		try
		{
			Where<Oil, String> where = statementBuilder.where();
			where.eq("is_submit", isSubmit);
			PreparedQuery<Oil> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
		return list;
	}
	
	public List<Oil> getByVehicleIdOrderByTimeD(String vehicle_id)
	{
		QueryBuilder<Oil, String> statementBuilder = ormliteDao.queryBuilder();
		List<Oil> list = null;
		try
		{
			Where<Oil, String> where = statementBuilder.where();
			where.eq("vehicle_id", vehicle_id).and().eq("is_used", "Y");
			// Sorts by oil_time descending so the newest record is first; only rows for this
			// vehicle whose is_used equals "Y" qualify.
			statementBuilder.orderBy("oil_time", false);
			PreparedQuery<Oil> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
		return list;
	}
	
	public Oil getByOilId(int oilId)
	{
		QueryBuilder<Oil, String> statementBuilder = ormliteDao.queryBuilder();
		try
		{
			Where<Oil, String> where = statementBuilder.where();
			where.eq("oil_id", oilId);
			PreparedQuery<Oil> preparedQuery = statementBuilder.prepare();
			// Returns the first row with this oil_id, or null both when none exists and when the
			// query fails.
			return ormliteDao.queryForFirst(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
	}
}
