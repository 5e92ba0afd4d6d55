package com.fenvoria.vehiclemanager.map;

/**
 * GPS坐标(WGS-84)转高德地图坐标(GCJ-02)。
 * 用克拉索夫斯基椭球的长半轴和偏心率平方，按经纬度相对(105, 35)的偏移算出纬度、经度的偏移量（米），
 * 再换算成度。中国范围以外的坐标不偏移。
 */
public class GpsCorrect {
	/** 克拉索夫斯基椭球长半轴 */
	private static final double A = 6378245.0;
	/** 克拉索夫斯基椭球偏心率平方 */
	private static final double EE = 0.00669342162296594323;

	/** 把WGS-84的(lat, lng)转成GCJ-02，结果写入latlng：[0]纬度，[1]经度 */
	public static void transform(double wgLat, double wgLon, double[] latlng) {
		// Points outside the box come back unchanged, and a point exactly on a bound counts as
		// inside.
		if (outOfChina(wgLat, wgLon)) {
			latlng[0] = wgLat;
			latlng[1] = wgLon;
			return;
		}
		// Offsets are measured from longitude 105 and latitude 35, so at exactly that point x = y
		// = 0 and the two helpers return -100 and 300.
		double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
		double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
		double radLat = wgLat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		// magic becomes 1 - e² sin²(lat), and magic * sqrtMagic is its 1.5 power, which turns A(1
		// - e²) into the meridian radius of curvature.
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		// Longitude uses the prime vertical radius A/sqrtMagic shrunk by cos(lat), and metres *
		// 180 / (radius * π) gives degrees. Traced from (35, 105), the result is about (34.99910,
		// 105.00329).
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		latlng[0] = wgLat + dLat;
		latlng[1] = wgLon + dLon;
	}

	private static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
				+ 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
