/*
 * Reads Fee rows through the ormliteDao inherited from BaseDao, building each filter with
 * ORMLite's QueryBuilder and Where. Every method prepares one query, runs it, and turns a
 * SQLException into a printed stack trace and a null return, so callers must tell null apart from
 * an empty list.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.Fee;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class FeeDao extends BaseDao<Fee, String> {
	
	public FeeDao(Context context) 
	{
		super(context);
	}	
	
	/**
	 * Matches the boolean is_submit column; FeeService passes false here to build its list of fees
	 * not yet submitted.
	 */
	public List<Fee> getByIsSubmit(boolean isSubmit)
	{
		QueryBuilder<Fee, String> statementBuilder = ormliteDao.queryBuilder();
		List<Fee> list = null;
		try
		{
			Where<Fee, String> where = statementBuilder.where();
			where.eq("is_submit", isSubmit);
			PreparedQuery<Fee> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
		return list;
	}
	
	public List<Fee> getByVehicleIdOrderByTimeD(String vehicle_id)
	{
		QueryBuilder<Fee, String> statementBuilder = ormliteDao.queryBuilder();
		List<Fee> list = null;
		try
		{
			Where<Fee, String> where = statementBuilder.where();
			where.eq("vehicle_id", vehicle_id).and().eq("is_used", "Y");
			// Descending on fee_time, so the newest fee comes first; rows whose is_used is
			// anything but "Y" are left out.
			statementBuilder.orderBy("fee_time", false);
			PreparedQuery<Fee> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
		return list;
	}
	
	public Fee getByFeeId(int feeId)
	{
		QueryBuilder<Fee, String> statementBuilder = ormliteDao.queryBuilder();
		try
		{
			Where<Fee, String> where = statementBuilder.where();
			where.eq("fee_id", feeId);
			PreparedQuery<Fee> preparedQuery = statementBuilder.prepare();
			// queryForFirst yields only the first match, or null when no row has this fee_id.
			return ormliteDao.queryForFirst(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
	}

}
