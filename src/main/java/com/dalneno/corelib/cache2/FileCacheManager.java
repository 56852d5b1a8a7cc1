/*
 * Process-wide disk cache that wraps a KeepRecentDiskLruCache in a DiskCache holder under
 * AppConfig.rootDir and forwards each Cache call to that holder. If opening the cache fails,
 * holder stays null. Every forwarding method then does nothing or returns false or null, and
 * getInstance builds a fresh instance on its next call to try again.
 */
package com.dalneno.corelib.cache2;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.util.AndroidVersion;
import com.dalneno.corelib.cache.Cache;
import com.dalneno.corelib.cache.DiskCache;
import com.dalneno.corelib.util.disk.DiskLruCache;

import java.io.File;

public class FileCacheManager implements Cache
{
	private static FileCacheManager instance = null;
	public final String cacheDir;
	public final long maxSize;
	public final int appVersion;
	public DiskCache holder;

	public FileCacheManager()
	{
		cacheDir = AppConfig.rootDir;
		// 500 * 1024 * 1024 = 524,288,000 bytes, which is the limit passed to the LRU cache.
		maxSize = 500 * 1024L * 1024L;
		appVersion = 1;
		try
		{
			// The cache version is the installed app's version code, with one value per entry.
			KeepRecentDiskLruCache cache2 = KeepRecentDiskLruCache.open(new File(cacheDir),
					AndroidVersion.getVersionCode(AppContextHolder.getContext()), 1, maxSize);
			holder = new DiskCache(cache2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static synchronized FileCacheManager getInstance()
	{
		// This also replaces an instance whose holder failed to open, so each call retries the
		// open until it succeeds.
		if (instance == null || instance.holder == null)
		{
			instance = new FileCacheManager();
		}
		return instance;
	}

	public String getPath(String url)
	{
		// getFile runs first so that the lookup counts as a use in the LRU order; null is returned
		// when the entry does not exist.
		File e = this.getFile(url);
		return exists(url) ? e.getAbsolutePath() : null;
	}

	@Override
	public File getFile(String url)
	{
		if (this.holder != null)
		{
			DiskLruCache cahce2 = this.holder.getCache();
			if (cahce2 != null)
			{
				try
				{
					// The snapshot is closed at once; the call only registers the lookup with the
					// LRU cache before the file is returned.
					DiskLruCache.Snapshot snapshot = cahce2.get(getKey(url));
					if (snapshot != null)
					{
						snapshot.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// The holder's file is returned whether or not the cache had an entry; exists() tells
			// the two cases apart.
			return this.holder.getFile(url);
		}
		return null;
	}

	public String getKey(String url)
	{
		if (this.holder != null)
		{
			return this.holder.toKey(url);
		}
		return null;
	}

	@Override
	public boolean contains(String url)
	{
		if (this.holder != null)
		{
			return this.holder.contains(url);
		}
		return false;
	}

	@Override
	public boolean remove(String url)
	{
		return this.holder != null && this.holder.remove(url);
	}

	@Override
	public void startEdit(String url)
	{
		if (this.holder != null)
		{
			this.holder.startEdit(url);
		}
	}

	@Override
	public void write(byte[] data)
	{
		if (this.holder != null)
		{
			this.holder.write(data);
		}
	}

	@Override
	public void commit()
	{
		if (this.holder != null)
		{
			this.holder.commit();
		}
	}

	@Override
	public void put(byte[] data)
	{
		if (this.holder != null)
		{
			this.holder.put(data);
		}
	}

	@Override
	public void clear()
	{
		if (this.holder != null)
		{
			this.holder.clear();
		}
	}

	@Override
	public boolean exists(String url)
	{
		boolean result = false;
		if (this.holder != null)
		{
			result = this.holder.exists(url);
		}
		return result;
	}

}
