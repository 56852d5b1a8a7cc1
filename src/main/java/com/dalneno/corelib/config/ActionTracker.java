package com.dalneno.corelib.config;

import android.content.Context;

/**
 * 行为记录接口
 * 
 */
public class ActionTracker {

	/**
	 * 记录pv
	 */
	public static void reportPageView(Context context, int pageId) {
	}

	/**
	 * 记录pv,详细
	 */
	public static void reportPageViewDetail(Context context, int pageId,
			int positionId, int functionId, int functionType) {
	}

	/**
	 * 记录点击次数
	 */
	public static void reportClick(Context context, int pageId) {
	}

	/**
	 * 记录点击,详细
	 * 
	 * @param pageId
	 *            页面ID
	 * @param positionId
	 *            位置ID
	 * @param functionId
	 *            功能ID
	 * @param functionType
	 *            功能标签
	 */
	public static void reportClickDetail(Context context, int pageId,
			int positionId, int functionId, int functionType) {
	}

	/**
	 * 记录曝光
	 * 
	 * @param pageId
	 *            页面ID
	 * @param positionId
	 *            位置ID
	 * @param functionId
	 *            功能ID
	 * @param functionType
	 *            功能标签
	 */
	public static void reportExposure(
			Context context, int pageId, int positionId, int functionId, int functionType) {
	}

	/**
	 * 记录事件
	 * 
	 * @param eventName
	 *            事件名称
	 */
	public static void reportEvent(Context context, String eventName) {
	}

	/**
	 * 记录离开页面
	 */
	public static void reportPageViewLeave(Context context, int pageId) {
	}
}
