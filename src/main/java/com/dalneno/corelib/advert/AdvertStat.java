/*
 * Serializable record of an ad's id, title, source, slot, result, and click and show counts.
 */
package com.dalneno.corelib.advert;

import java.io.Serializable;

public class AdvertStat implements Serializable
{
	public String id;
	public String title;
	public String source;
	public String result;
	public String slot;
	public int clickCount;
	public int showCount = 0;
}
