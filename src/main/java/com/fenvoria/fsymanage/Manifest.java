/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.fenvoria.fsymanage;

/**
 * 自定义权限 此处含JPush权限
 */
public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.fenvoria.fsymanage.permission.JPUSH_MESSAGE";
	}
}
