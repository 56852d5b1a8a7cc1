/*
 * Static startup steps for the app. init creates the temp, log and root directories first, then
 * sets up the image cache, then CacheManager. initDownloader and initTracker are separate entry
 * points. The image cache, CacheManager and tracker steps each catch their own exception, so one
 * failure is only logged and does not stop the later steps.
 */
package com.dalneno.corelib.startup;

import android.content.Context;
import android.os.Handler;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.cache.CacheConfig;
import com.dalneno.corelib.cache.CacheManager;
import com.dalneno.corelib.util.download.DownloadConfig;
import com.dalneno.corelib.util.download.DownloadManager;
import com.dalneno.corelib.util.image.ImageCacheInitializer;

import java.io.File;

public class AppInitializer {

	public static void init(Context context)
	{
		ensureDirectories();
		initSdk(context);
		initStatistics(context);
		initPlaceholder(context);
	}

	public static void initDownloader(Context context)
	{
		// Downloads go to AppConfig.downloadDir and use four worker threads.
		DownloadConfig config = new DownloadConfig.DownloadConfigBuilder().setDirectory(AppConfig.downloadDir)
				.setThreadCount(4).build();
		DownloadManager.getInstance().init(context, config);
	}

	public static void initTracker(Context context)
	{
		try
		{
			AppContextHolder.setContext(context);
			// new Handler() binds to the calling thread's Looper, so this needs a thread that has
			// one, such as the main thread. Otherwise it throws and is only logged, after the
			// context has already been set.
			AppContextHolder.setHandler(new Handler());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void ensureDirectories()
	{
		// temp
		String tempFile = AppConfig.getTempDir();
		File dFile = new File(tempFile);
		if (!dFile.isDirectory())
		{
			dFile.mkdirs();
		}
		// log
		File logFile = new File(AppConfig.logDir);
		if (!logFile.isDirectory())
		{
			logFile.mkdirs();
		}
		FileUtils.ensureDirectory(AppConfig.rootDir);
	}

	private static void initSdk(Context context)
	{
		try
		{
			ImageCacheInitializer.init(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void initStatistics(Context context)
	{
		try
		{
			CacheManager.getInstance().init(CacheConfig.create(context));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void initPlaceholder(Context context)
	{

	}

}
