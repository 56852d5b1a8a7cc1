package com.dalneno.corelib.net.http;

/** A page of a list: which one, its size, the total count, whether more follow, and the last id seen. */
public class PageInfo {
    /**
     * Pages count from 1; the size of 20 matches ConfigConstants.DEFAULT_COUNT.
     */
    public int pageIndex = 1;
    public int pageSize = 20;
    public int recordCount;
    public boolean hasNext;
    public long latestId;

    public long getLatestId() {
        return latestId;
    }
}
