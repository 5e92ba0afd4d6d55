/*
 * Queries Message rows by read state, login name and update time through the inherited ormliteDao.
 * Methods come in pairs: one over all stored messages and one narrowed to a login_name, which
 * MessageService calls with the current login. Each builds its query with QueryBuilder, prepares
 * and runs it, and returns null after printing the stack trace if a SQLException occurs.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.Message;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class MessageDao extends BaseDao<Message, String> 
{
	public MessageDao(Context context) 
	{
		super(context);
	}
	
	/**
	 * Compares is_read with the string "N", not a boolean, and ignores login_name, so unread
	 * messages of every login are returned.
	 */
	public List<Message> getUnreadOrgMessageList()
	{
		QueryBuilder<Message, String> statementBuilder = ormliteDao.queryBuilder();
		List<Message> list = null;
		try
		{
			Where<Message, String> where = statementBuilder.where();
			where.eq("is_read", "N");
			PreparedQuery<Message> preparedQuery = statementBuilder.prepare();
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
	 * There is no where clause: every stored message comes back, newest update_time first.
	 */
	public List<Message> getOrgMessageListOrderByTimeD()
	{
		QueryBuilder<Message, String> statementBuilder = ormliteDao.queryBuilder();
		List<Message> list = null;
		try
		{
			statementBuilder.orderBy("update_time", false);
			PreparedQuery<Message> preparedQuery = statementBuilder.prepare();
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
	 * No order is set, so rows come back in whatever order the database returns them.
	 */
	public List<Message> GetByLoginName(String login_name)
	{
		QueryBuilder<Message, String> statementBuilder = ormliteDao.queryBuilder();
		List<Message> list = null;
		try
		{
			Where<Message, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			PreparedQuery<Message> preparedQuery = statementBuilder.prepare();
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
	 * The filter and the descending order are separate builder settings that prepare() combines,
	 * so a message stored for another login never appears, even if it is the newest.
	 */
	public List<Message> getOrgMessageListOrderByTimeD_ByLoginName(String login_name)
	{
		QueryBuilder<Message, String> statementBuilder = ormliteDao.queryBuilder();
		List<Message> list = null;
		try
		{
			Where<Message, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			statementBuilder.orderBy("update_time", false);
			PreparedQuery<Message> preparedQuery = statementBuilder.prepare();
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
	 * Uses the same "N" test as getUnreadOrgMessageList, joined with and() to the login filter.
	 */
	public List<Message> getUnreadOrgMessageListByLoginName(String login_name)
	{
		QueryBuilder<Message, String> statementBuilder = ormliteDao.queryBuilder();
		List<Message> list = null;
		try
		{
			Where<Message, String> where = statementBuilder.where();
			where.eq("is_read", "N").and().eq("login_name", login_name);
			PreparedQuery<Message> preparedQuery = statementBuilder.prepare();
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
