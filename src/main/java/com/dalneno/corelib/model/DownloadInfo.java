package com.dalneno.corelib.model;

/** A second download address of a resource, tried when the first fails. */
public class DownloadInfo {
    public final String url;

    /**
     * The url is kept as given; this class does no checks.
     */
    public DownloadInfo(String url) {
        this.url = url;
    }
}
