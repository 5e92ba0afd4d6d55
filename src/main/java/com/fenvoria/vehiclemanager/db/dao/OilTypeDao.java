/*
 * Queries stored oil types by login name, alone or together with a type name, on top of the
 * generic table access inherited from BaseDao.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.OilType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class OilTypeDao extends BaseDao<OilType, String> 
{
	public OilTypeDao(Context context) 
	{
		super(context);
	}
	
	/**
	 * Every oil type stored under one login name. Returns null, not an empty list, if the query
	 * fails.
	 */
	public List<OilType> GetByLoginName(String login_name)
	{
		// A fresh builder on each call, so the where clause of one query never carries into the
		// next.
		QueryBuilder<OilType, String> statementBuilder = ormliteDao.queryBuilder();
		List<OilType> list = null;
		try
		{
			Where<OilType, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			PreparedQuery<OilType> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			// Callers must tell this null apart from an empty list, which means the query ran and
			// nothing matched.
			return null;
		}	
		return list;
	}
	
	/**
	 * Both columns must match, for example ("zhangsan", "95#") gives only zhangsan's rows named
	 * 95#. The result is a list, possibly empty, because nothing here makes the pair unique; it is
	 * null if the query fails.
	 */
	public List<OilType> GetByLoginNameAndOilTypeName(String login_name, String oil_type_name)
	{
		QueryBuilder<OilType, String> statementBuilder = ormliteDao.queryBuilder();
		List<OilType> list = null;
		try
		{
			Where<OilType, String> where = statementBuilder.where();
			where.eq("login_name", login_name).and().eq("oil_type_name", oil_type_name);
			PreparedQuery<OilType> preparedQuery = statementBuilder.prepare();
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
