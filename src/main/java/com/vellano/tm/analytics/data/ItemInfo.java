/*
 * Mutable holder whose fields mirror the columns of the events table, plus a time value that the
 * table lacks.
 */
package com.vellano.tm.analytics.data;

public class ItemInfo
{
	public long id;
	public long time;
	public int pageId;
	public int posId;
	public int resId;
	public int sourceId;
	public int netMode;
	public long startShowTime;
	public long endShowTime;
	public int type;
	public int resType;
	public long sessionId;
}
