/*
 * DAO for org rows that adds a lookup by login name to the BaseDao operations. The query runs on
 * the ORMLite DAO that the base class resolves in its constructor.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.Org;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class OrgDao extends BaseDao<Org, String> 
{
	public OrgDao(Context context) 
	{
		super(context);
	}
	
	/**
	 * Every org stored under one login name. Returns null, not an empty list, if the query fails.
	 */
	public List<Org> GetByLoginName(String login_name)
	{
		QueryBuilder<Org, String> statementBuilder = ormliteDao.queryBuilder();
		List<Org> list = null;
		try
		{
			Where<Org, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			PreparedQuery<Org> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
		// An empty list, not null, means the login has no orgs, because null is kept for a failed
		// query.
		return list;
	}
}
