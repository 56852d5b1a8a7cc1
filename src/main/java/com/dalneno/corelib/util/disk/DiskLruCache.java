/*
 * Stores entries as files named after their key in one directory, and keeps an in-memory map of
 * them in access order together with a running byte total. The journal starts with a five-line
 * header and then holds one line per event: DIRTY when an edit opens, CLEAN with the value lengths
 * when it completes, REMOVE when an entry goes, and READ when one is read. open restores the
 * journal from its backup if needed, replays it and drops edits left open, or starts a new journal
 * when the old one is missing or unreadable. Edits go to ".tmp" files, which commit renames into
 * place; the public methods that change state lock on the cache. Once redundant lines pile up, the
 * journal is rewritten from the map.
 */
package com.dalneno.corelib.util.disk;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A cache of files on disk, each entry a key with valueCount files "key.0", "key.1", ..., bounded
 * by maxSize bytes: past it the least recently used entries go. A journal records every edit, so
 * the cache survives a restart. Subclasses may choose what to evict by overriding trimToSize.
 */
public class DiskLruCache implements Closeable {

    /**
     * The live journal; rebuilds write the temp file first and keep the old journal as the backup
     * until the swap is done.
     */
    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TEMP = "journal.tmp";
    static final String JOURNAL_FILE_BACKUP = "journal.bkp";
    static final String MAGIC = "libcore.io.DiskLruCache";
    static final String VERSION_1 = "1";
    /**
     * Journal line kinds; each line is the kind, a space and the key, and a CLEAN line adds one
     * length per value.
     */
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";

    private final File directory;
    protected final File journalFile;
    private final File journalFileTmp;
    private final File journalFileBackup;
    private final int appVersion;
    private final int valueCount;
    /**
     * Byte limit; trimToSize removes entries while size exceeds it.
     */
    protected long maxSize;
    /**
     * Sum of the clean value lengths of all readable entries.
     */
    protected long size = 0;
    private Writer journalWriter;
    /** In access order: the eldest entry first. */
    protected final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);
    /**
     * Journal lines that no longer describe a live entry, counted to decide when to compact the
     * journal.
     */
    private int redundantOpCount;

    protected DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TEMP);
        this.journalFileBackup = new File(directory, JOURNAL_FILE_BACKUP);
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        // Both must be positive: a cache with no room or no value files could hold nothing.
        if (maxSize <= 0) throw new IllegalArgumentException("maxSize <= 0");
        if (valueCount <= 0) throw new IllegalArgumentException("valueCount <= 0");
        File backupFile = new File(directory, JOURNAL_FILE_BACKUP);
        // A backup exists only if a rebuild stopped mid-swap: if the journal also exists it is
        // complete, so the backup goes; otherwise the backup becomes the journal.
        if (backupFile.exists()) {
            File journalFile = new File(directory, JOURNAL_FILE);
            if (journalFile.exists()) {
                backupFile.delete();
            } else {
                moveFile(backupFile, journalFile, false);
            }
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                return cache;
            } catch (IOException journalIsCorrupt) {
                cache.delete();
            }
        }
        directory.mkdirs();
        cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.rebuildJournal();
        return cache;
    }

    /** Renames from to to, deleting to first when asked; a failed rename is left as it is. */
    public static void moveFile(File from, File to, boolean deleteDestination) {
        if (deleteDestination && to.exists()) to.delete();
        from.renameTo(to);
    }

    protected void readJournal() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), StandardCharsets.US_ASCII))) {
            String magic = reader.readLine();
            String version = reader.readLine();
            String appVersionString = reader.readLine();
            String valueCountString = reader.readLine();
            String blank = reader.readLine();
            // A different appVersion or valueCount makes the journal unreadable, so open starts
            // over.
            if (!MAGIC.equals(magic) || !VERSION_1.equals(version) || !String.valueOf(appVersion).equals(appVersionString)
                    || !String.valueOf(valueCount).equals(valueCountString) || !"".equals(blank)) {
                throw new IOException("unexpected journal header: [" + magic + ", " + version + ", " + valueCountString + ", " + blank + "]");
            }
            int lineCount = 0;
            for (String line; (line = reader.readLine()) != null; lineCount++) {
                readJournalLine(line);
            }
            // Every line beyond one per live entry is redundant: 10 lines for 3 entries give 7.
            redundantOpCount = lineCount - lruEntries.size();
        }
        // The writer appends, so new events follow the replayed ones.
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), StandardCharsets.US_ASCII));
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) throw new IOException("unexpected journal line: " + line);
        String key = parts[1];
        // A REMOVE forgets the entry, so later lines for the key start a new one.
        if (parts[0].equals(REMOVE) && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        // Any other line creates the entry if needed; the lookup also moves it to the newest end
        // of the access order, which is how READ lines restore recency.
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        }
        // With valueCount 2, "CLEAN k 100 200" makes k readable with lengths 100 and 200; a later
        // CLEAN also clears an earlier DIRTY.
        if (parts[0].equals(CLEAN) && parts.length == 2 + valueCount) {
            entry.readable = true;
            entry.currentEditor = null;
            for (int i = 0; i < valueCount; i++) {
                try {
                    entry.lengths[i] = Long.parseLong(parts[2 + i]);
                } catch (NumberFormatException e) {
                    throw new IOException("unexpected journal line: " + line);
                }
            }
        } else if (parts[0].equals(DIRTY) && parts.length == 2) {
            // Marks an open edit; if no CLEAN or REMOVE follows, processJournal discards the
            // entry.
            entry.currentEditor = new Editor(entry);
        } else if (!(parts[0].equals(READ) && parts.length == 2)) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /** Counts the size of the clean entries and drops the ones left mid-edit. */
    protected void processJournal() throws IOException {
        // A temp journal left by an interrupted rebuild is of no use and is removed.
        deleteIfExists(journalFileTmp);
        for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.currentEditor == null) {
                // Only entries whose last edit completed count towards size.
                for (int t = 0; t < valueCount; t++) size += entry.lengths[t];
            } else {
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    deleteIfExists(entry.getCleanFile(t));
                    deleteIfExists(entry.getDirtyFile(t));
                }
                // An edit still open at the end of replay never completed, so both its clean and
                // dirty files are deleted along with the entry.
                i.remove();
            }
        }
    }

    /** Writes a journal of the current entries only, in place of the old one. */
    protected synchronized void rebuildJournal() {
        try {
            // Closed first so no buffered line reaches the old file after it is replaced.
            if (journalWriter != null) journalWriter.close();
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), StandardCharsets.US_ASCII))) {
                writer.write(MAGIC + "\n" + VERSION_1 + "\n" + appVersion + "\n" + valueCount + "\n\n");
                for (Entry entry : lruEntries.values()) {
                    // Open edits stay DIRTY, so a later CLEAN or REMOVE line from their commit or
                    // abort still makes sense on replay.
                    writer.write(entry.currentEditor != null ? DIRTY + ' ' + entry.key + '\n'
                            : CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
                }
            }
            // Order matters: old journal to backup, temp to journal, then the backup is dropped; a
            // crash in between leaves a backup that open restores.
            if (journalFile.exists()) moveFile(journalFile, journalFileBackup, true);
            moveFile(journalFileTmp, journalFile, false);
            journalFileBackup.delete();
            journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), StandardCharsets.US_ASCII));
            redundantOpCount = 0;
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the journal of " + directory, e);
        }
    }

    private static void deleteIfExists(File file) throws IOException {
        if (file.exists() && !file.delete()) throw new IOException("cannot delete " + file);
    }

    /** The entry's values, or null when it has none readable. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        // Not readable means the entry has been edited but never committed.
        if (entry == null || !entry.readable) return null;
        InputStream[] ins = new InputStream[valueCount];
        try {
            // All value files are opened before returning, so the snapshot sees one version; a
            // missing file gives null after closing the streams already opened.
            for (int i = 0; i < valueCount; i++) ins[i] = new FileInputStream(entry.getCleanFile(i));
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) closeQuietly(in);
            return null;
        }
        redundantOpCount++;
        // The READ line is buffered, not flushed; losing it on a crash only affects recency.
        journalWriter.append(READ + ' ' + key + '\n');
        if (journalRebuildRequired()) rebuildJournal();
        // The lengths are cloned so later commits do not change this snapshot.
        return new Snapshot(ins, entry.lengths.clone());
    }

    /** An editor for the entry, or null while another edit of it is open. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            // Only one editor per entry may be open at a time.
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        // Flushed at once, so a crash mid-edit leaves a DIRTY line and the partial files are
        // cleaned up on the next open.
        journalWriter.write(DIRTY + ' ' + key + '\n');
        journalWriter.flush();
        return editor;
    }

    public File getDirectory() {
        return directory;
    }

    public synchronized long size() {
        return size;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) throw new IllegalStateException();
        // A first commit must write every value; if any index was not written or its dirty file is
        // missing, the edit is aborted instead.
        if (success && !entry.readable) {
            for (int i = 0; i < valueCount; i++) {
                if (!editor.written[i] || !entry.getDirtyFile(i).exists()) {
                    completeEdit(editor, false);
                    return;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                // An index that was not rewritten keeps its old clean file and length.
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    moveFile(dirty, clean, true);
                    long oldLength = entry.lengths[i];
                    entry.lengths[i] = clean.length();
                    // size moves by the difference: old length 100 and new length 150 raise it by
                    // 50.
                    size = size - oldLength + entry.lengths[i];
                }
            } else {
                deleteIfExists(dirty);
            }
        }
        redundantOpCount++;
        entry.currentEditor = null;
        // A committed edit, or an aborted edit of an entry that already had values, leaves it
        // CLEAN; an aborted first edit removes the entry.
        if (entry.readable | success) {
            entry.readable = true;
            journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
        } else {
            lruEntries.remove(entry.key);
            journalWriter.write(REMOVE + ' ' + entry.key + '\n');
        }
        journalWriter.flush();
        if (size > maxSize) trimToSize();
        if (journalRebuildRequired()) rebuildJournal();
    }

    private boolean journalRebuildRequired() {
        // Compacts only when at least 2000 lines are redundant and they are at least as many as
        // the live entries: 2500 redundant lines with 3000 entries wait.
        return redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size();
    }

    /** Drops the entry; false when there is none, or it is being edited. */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        // An entry being edited cannot be removed, so trimToSize skips it and may leave size above
        // maxSize.
        if (entry == null || entry.currentEditor != null) return false;
        for (int i = 0; i < valueCount; i++) {
            deleteIfExists(entry.getCleanFile(i));
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journalWriter.append(REMOVE + ' ' + key + '\n');
        lruEntries.remove(key);
        if (journalRebuildRequired()) rebuildJournal();
        return true;
    }

    public synchronized boolean isClosed() {
        return journalWriter == null;
    }

    private void checkNotClosed() {
        if (journalWriter == null) throw new IllegalStateException("cache is closed");
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        journalWriter.flush();
    }

    @Override
    public synchronized void close() throws IOException {
        if (journalWriter == null) return;
        // Copied because aborting a first edit removes its entry from the map during the loop.
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) entry.currentEditor.abort();
        }
        // Trims before the writer is cleared, since remove needs the cache still open.
        trimToSize();
        journalWriter.close();
        journalWriter = null;
    }

    /** Removes the least recently used entries until the cache fits maxSize. */
    protected void trimToSize() {
        // Keys are copied because remove changes the map; they run eldest first and stop as soon
        // as size fits.
        for (String key : new ArrayList<>(lruEntries.keySet())) {
            if (size <= maxSize) return;
            try {
                remove(key);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Closes the cache and deletes everything in its folder. */
    public void delete() throws IOException {
        // Closing first aborts open edits and stops the writer before the files are deleted.
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) deleteIfExists(file);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** The values of an entry at one moment. */
    public static final class Snapshot implements Closeable {
        private final InputStream[] ins;
        private final long[] lengths;

        private Snapshot(InputStream[] ins, long[] lengths) {
            this.ins = ins;
            this.lengths = lengths;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public long getLength(int index) {
            return lengths[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) closeQuietly(in);
        }
    }

    /** Writes the values of an entry; commit makes them readable, abort drops them. */
    public final class Editor {
        private final Entry entry;
        private final boolean[] written;
        /**
         * Set by the first commit or abort, so later calls do nothing.
         */
        private boolean done;

        private Editor(Entry entry) {
            this.entry = entry;
            this.written = new boolean[valueCount];
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                // Writing after this edit completed, or after another edit took over, is refused.
                if (entry.currentEditor != this) throw new IllegalStateException();
                // Recorded for the check that a first commit wrote every value.
                written[index] = true;
                directory.mkdirs();
                // Values go to the dirty file; only commit renames it to the clean name.
                return new FileOutputStream(entry.getDirtyFile(index));
            }
        }

        public void commit() throws IOException {
            if (done) return;
            done = true;
            completeEdit(this, true);
        }

        public void abort() throws IOException {
            if (done) return;
            done = true;
            completeEdit(this, false);
        }
    }

    protected final class Entry {
        private final String key;
        private final long[] lengths;
        /**
         * True once any edit has committed; get refuses entries that are not.
         */
        private boolean readable;
        /**
         * The open edit, or null; set by edit and cleared when the edit completes.
         */
        private Editor currentEditor;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        /**
         * Each length gets a leading space, so lengths 100 and 200 give " 100 200", ready to
         * append after the key.
         */
        String getLengths() {
            StringBuilder result = new StringBuilder();
            for (long length : lengths) result.append(' ').append(length);
            return result.toString();
        }

        /**
         * Value 0 of key k is the file "k.0".
         */
        File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        /**
         * The in-progress copy, "k.0.tmp", sits beside the clean one.
         */
        File getDirtyFile(int i) {
            return new File(directory, key + "." + i + ".tmp");
        }
    }
}
