/*
 * Download settings made through a nested builder: the builder collects a directory and a thread
 * count, and build() copies both into the config's final fields.
 */
package com.dalneno.corelib.util.download;

/** Where downloads go, and how many run at once. */
public class DownloadConfig {

    /**
     * Package-private so that DownloadManager, in the same package, can read the fields directly.
     */
    final String directory;
    final int threadCount;

    private DownloadConfig(DownloadConfigBuilder builder) {
        directory = builder.directory;
        threadCount = builder.threadCount;
    }

    public static class DownloadConfigBuilder {
        private String directory;
        /**
         * A builder that never calls setThreadCount gives a count of 1; one that never calls
         * setDirectory leaves directory null.
         */
        private int threadCount = 1;

        public DownloadConfigBuilder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public DownloadConfigBuilder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
