/*
 * Reads FeeType rows for a login, optionally narrowed to one fee type name, using the inherited
 * ormliteDao and ORMLite's query builder. Errors are printed and reported as a null result rather
 * than thrown.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.FeeType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class FeeTypeDao extends BaseDao<FeeType, String> 
{
	public FeeTypeDao(Context context) 
    {
		super(context);
	}	
	
    /**
     * FeeTypeService passes the current login here, so each login sees only its own fee types.
     */
    public List<FeeType> GetByLoginName(String login_name)
    {
		QueryBuilder<FeeType, String> statementBuilder = ormliteDao.queryBuilder();
		List<FeeType> list = null;
		try
		{
			Where<FeeType, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			PreparedQuery<FeeType> preparedQuery = statementBuilder.prepare();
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
     * The two conditions are joined by and(), so a row is returned only when login_name and
     * fee_type_name both match exactly.
     */
    public List<FeeType> GetByLoginNameAndFeeTypeName(String login_name, String fee_type_name)
    {
		QueryBuilder<FeeType, String> statementBuilder = ormliteDao.queryBuilder();
		List<FeeType> list = null;
		try
		{
			Where<FeeType, String> where = statementBuilder.where();
			where.eq("login_name", login_name).and().eq("fee_type_name", fee_type_name);
			PreparedQuery<FeeType> preparedQuery = statementBuilder.prepare();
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
