package com.fenvoria.vehiclemanager.bean;

/**
 * 带数据的服务器返回，数据字段由子类声明
 */
public class Response<T> extends BaseResponse {
}
