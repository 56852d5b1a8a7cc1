/*
 * Joins two identifiers from IdSource into one device key string; getBaseId is only a pass-through
 * to the primary source, and nothing is cached between calls.
 */
package com.velraria.identity.common.support.util;

import android.content.Context;
import android.text.TextUtils;

public class DeviceInfo {
	private static final String EMPTY = "";

	/**
	 * 生成设备标识：主标识 + "|" + 反转后的次标识（为空时用 "0"）
	 */
	public static String getDeviceKey (Context context) {
		String base = getBaseId(context);
		String secondId = IdSource.getSecondary(context);
		if (TextUtils.isEmpty(secondId)) {
			secondId = "0";
		}
		// For example, primary "abc" with secondary "123" gives "abc|321", and an empty secondary
		// gives "abc|0".
		secondId = new StringBuffer(secondId).reverse().toString();
		return base + "|" + secondId;
	}

	/**
	 * 获取设备的主标识
	 */
	private static String getBaseId (Context context) {
		return IdSource.getPrimary(context);
	}
}
