/*
 * Pairs a tag string with an int position and holds no logic.
 */
package com.dalneno.corelib.advert;

public class AdvertTag
{
	public int position;

	public String tag;
}
