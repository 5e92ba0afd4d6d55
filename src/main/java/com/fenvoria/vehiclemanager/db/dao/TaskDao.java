/*
 * Lists Task rows by task_status and login name, newest update_time first. The first two methods
 * cover every login, the next two add a login_name filter, and GetByLoginName returns all statuses
 * for one login, sorted by task_status before update_time. Each method prepares a single ORMLite
 * query and returns null, after printing the trace, when a SQLException is thrown.
 */
package com.fenvoria.vehiclemanager.db.dao;

import android.content.Context;

import com.fenvoria.vehiclemanager.db.bean.Task;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TaskDao extends BaseDao<Task, String> {

	public TaskDao(Context context)
	{
		super(context);
	}
	
	/**
	 * The order is set before the filter; prepare() builds the SQL from both, so the order of the
	 * calls does not matter. Only tasks with status 1001 are returned.
	 */
	public List<Task> getNewTaskList()
	{
		QueryBuilder<Task, String> statementBuilder = ormliteDao.queryBuilder();
		List<Task> list = null;
		try
		{
			statementBuilder.orderBy("update_time", false);
			statementBuilder.where().eq("task_status", 1001);
			PreparedQuery<Task> preparedQuery = statementBuilder.prepare();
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
	 * Same as getNewTaskList, but for task_status 1002.
	 */
	public List<Task> getOngoingTaskList()
	{
		QueryBuilder<Task, String> statementBuilder = ormliteDao.queryBuilder();
		List<Task> list = null;
		try
		{
			statementBuilder.orderBy("update_time", false);
			statementBuilder.where().eq("task_status", 1002);
			PreparedQuery<Task> preparedQuery = statementBuilder.prepare();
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
	 * Status 1001 and the given login must both match; results come newest update_time first.
	 */
	public List<Task> getNewTaskListByLoginName(String login_name)
	{
		QueryBuilder<Task, String> statementBuilder = ormliteDao.queryBuilder();
		List<Task> list = null;
		try
		{
			Where<Task, String> where = statementBuilder.where();
			where.eq("task_status", 1001).and().eq("login_name", login_name);
			statementBuilder.orderBy("update_time", false);
			PreparedQuery<Task> preparedQuery = statementBuilder.prepare();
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
	 * Like getNewTaskListByLoginName, but for task_status 1002.
	 */
	public List<Task> getOngoingTaskListByLoginName(String login_name)
	{
		QueryBuilder<Task, String> statementBuilder = ormliteDao.queryBuilder();
		List<Task> list = null;
		try
		{
			Where<Task, String> where = statementBuilder.where();
			where.eq("task_status", 1002).and().eq("login_name", login_name);
			statementBuilder.orderBy("update_time", false);
			PreparedQuery<Task> preparedQuery = statementBuilder.prepare();
			list = ormliteDao.query(preparedQuery);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}	
		return list;
	}
	
	public List<Task> GetByLoginName(String login_name)
	{
		QueryBuilder<Task, String> statementBuilder = ormliteDao.queryBuilder();
		List<Task> list = null;
		try
		{
			Where<Task, String> where = statementBuilder.where();
			where.eq("login_name", login_name);
			// Uses two sort keys: task_status descending first, then update_time descending within
			// equal statuses. For example, a 1002 task updated last week comes before a 1001 task
			// updated today.
			statementBuilder.orderBy("task_status", false).orderBy("update_time", false);
			PreparedQuery<Task> preparedQuery = statementBuilder.prepare();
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
