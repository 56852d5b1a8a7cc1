/*
 * FileCacheManager subclass that adds only a constant copied from AppConfig's cache directory
 * name.
 */
package com.dalneno.corelib.cache2;

import com.dalneno.corelib.app.AppConfig;

public class DefaultCacheManager extends FileCacheManager
{
	public static final String CACHE_DIR_NAME = AppConfig.CACHE_DIR_NAME;
}
