/*
 * Disk LRU cache whose eviction always keeps the two most recently used entries, even when the
 * cache stays over its size limit. The constructor is private, so open() is the only way to get an
 * instance; it recovers or rebuilds the journal before returning the cache. trimToSize then walks
 * the entries from least to most recently used and removes them until size is back within maxSize.
 */
package com.dalneno.corelib.cache2;

import android.text.TextUtils;

import com.dalneno.corelib.util.FileUtils;
import com.dalneno.corelib.util.disk.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Map;

public class KeepRecentDiskLruCache extends DiskLruCache
{
	/**
	 * 判断是否在用
	 */
	private static final String CURRENT_KEY = "";

	private KeepRecentDiskLruCache(File directory, int appVersion, int valueCount, long maxSize)
	{
		super(directory, appVersion, valueCount, maxSize);
	}

	public static KeepRecentDiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
	{
		if (maxSize <= 0)
		{
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (valueCount <= 0)
		{
			throw new IllegalArgumentException("valueCount <= 0");
		}
		// A leftover backup is dropped when a journal exists; otherwise the backup becomes the
		// journal.
		File backupFile = new File(directory, "journal.bkp");
		if (backupFile.exists())
		{
			File journalFile = new File(directory, "journal");
			if (journalFile.exists())
			{
				backupFile.delete();
			}
			else
			{
				DiskLruCache.moveFile(backupFile, journalFile, false);
			}
		}
		KeepRecentDiskLruCache cache = new KeepRecentDiskLruCache(directory, appVersion, valueCount, maxSize);
		if (cache.journalFile.exists())
		{
			try
			{
				cache.readJournal();
				cache.processJournal();
				return cache;
			}
			catch (IOException journalIsCorrupt)
			{
				// An unreadable journal is deleted, and control falls through to build a new,
				// empty journal in the same directory.
				System.out.println("DiskLruCache " + directory + " is corrupt: " + journalIsCorrupt.getMessage()
						+ ", removing");
				FileUtils.delete(cache.journalFile.getAbsolutePath());
			}
		}
		directory.mkdirs();
		cache = new KeepRecentDiskLruCache(directory, appVersion, valueCount, maxSize);
		cache.rebuildJournal();
		return cache;
	}

	@SuppressWarnings(
	{ "unchecked", "rawtypes" })
	@Override
	protected void trimToSize()
	{
		boolean needCheckCurr = false;
		String currentKey = CURRENT_KEY;
		if (!TextUtils.isEmpty(currentKey))
		{
			needCheckCurr = !lruEntries.containsKey(CURRENT_KEY);
		}
		for (Map.Entry toBeRemoved : lruEntries.entrySet())
		{
		}
		// The loop walks a copied list rather than lruEntries itself, so entries removed below do
		// not disturb the iteration.
		ArrayList entriesList = new ArrayList(lruEntries.entrySet());
		// Starts at the head of lruEntries, the least recently used, and walks forward.
		ListIterator li = entriesList.listIterator();
		// the last two entries of the list are never removed
		int currIndex = 2;
		// The loop ends when size is within maxSize or the protected tail is reached. With 5
		// entries, indexes 0 to 2 can be removed; reaching index 3 gives nextIndex 4 > 5 - 2,
		// which breaks the loop.
		while (this.size > this.maxSize)
		{
			if (!li.hasNext())
			{
				break;
			}

			Map.Entry toBeRemoved1 = (Map.Entry) li.next();
			if (toBeRemoved1 == null)
			{
				continue;
			}

			// The two entries at the tail, the most recently used, are always kept.
			if (li.nextIndex() > entriesList.size() - currIndex)
			{
				break;
			}

			if (!TextUtils.isEmpty(currentKey))
			{
				if (currentKey.equals(toBeRemoved1.getKey()))
				{
					continue;
				}
			}
			try
			{
				remove((String) toBeRemoved1.getKey());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

}
