/*
 * Keeps subscribed videos in the SubscribeUser table of VideoPagerDatabase. Reads run a query,
 * turn the cursor into VideoInfo objects through readList, which sorts them newest subscription
 * first, and then close both cursor and database. Writes stamp each row with the current time and
 * type 1, run inside a transaction, and set the subscribe-changed preference flag. getInstance
 * keeps a single instance in the static field inherited from SubscribeStore.
 */
package com.dalneno.corelib.subscribe;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.app.PreferenceHelper;
import com.dalneno.corelib.database.VideoPagerDatabase;
import com.dalneno.corelib.model.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SqliteSubscribeStore extends SubscribeStore {

    /**
     * Returns null only for a null cursor; an empty cursor gives an empty list. A column missing
     * from the query makes getColumnIndex give -1 and the read fail, which the callers catch.
     */
    private List<VideoInfo> readList(Cursor cursor) {
        if (cursor != null) {
            List<VideoInfo> videoList = new ArrayList<>();
            while (cursor.moveToNext()) {
                VideoInfo video = new VideoInfo();
                video.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                video.videoId = cursor.getString(cursor.getColumnIndex("video_id"));
                video.userName = cursor.getString(cursor.getColumnIndex("user_name"));
                video.userIcon = cursor.getString(cursor.getColumnIndex("user_icon"));
                video.userVideoCount = cursor.getInt(cursor.getColumnIndex("user_video_count"));
                video.videoThumb = cursor.getString(cursor.getColumnIndex("video_thumb"));
                video.videoUrl = cursor.getString(cursor.getColumnIndex("video_url"));
                video.videoLength = cursor.getInt(cursor.getColumnIndex("video_length"));
                video.videoIdentifier = cursor.getString(cursor.getColumnIndex("video_identifier"));
                video.videoMd5 = cursor.getString(cursor.getColumnIndex("video_md5"));
                video.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
                video.subscribeTime = cursor.getLong(cursor.getColumnIndex("subscribe_time"));
                video.type = cursor.getInt(cursor.getColumnIndex("type"));
                videoList.add(video);
            }
            Collections.sort(videoList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBySubscribeTime((VideoInfo) lhs, (VideoInfo) rhs);
                }

                public int compareBySubscribeTime(VideoInfo v1, VideoInfo v2) {
                    // Sorts in descending order of subscribe_time: a row stamped 2000 comes before
                    // one stamped 1000, and equal times keep their relative order because
                    // Collections.sort is stable.
                    if (v1.subscribeTime > v2.subscribeTime) {
                        return -1;
                    } else if (v1.subscribeTime < v2.subscribeTime) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            return videoList;
        }
        return null;
    }

    @Override
    public List<VideoInfo> getAll() {
        VideoPagerDatabase database = null;
        Cursor cursor = null;
        List<VideoInfo> videoList;
        try {
            database = VideoPagerDatabase.getInstance(AppContextHolder.getApplicationContext());
            // Any failure returns null rather than an empty list; the database is closed at the
            // end of each call.
            cursor = database.query("SELECT * FROM SubscribeUser");
            videoList = readList(cursor);
        } catch (Exception e) {
            videoList = null;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != database) {
                database.close();
            }
        }
        return videoList;
    }

    @Override
    public VideoInfo findByVideoId(String videoId) {
        VideoPagerDatabase database = null;
        Cursor cursor = null;
        List<VideoInfo> videoList;
        VideoInfo video = null;
        try {
            database = VideoPagerDatabase.getInstance(AppContextHolder.getApplicationContext());
            cursor = database.query("SubscribeUser", "video_id", videoId, null);
            videoList = readList(cursor);
            // With the list sorted newest first, a video stored more than once yields its latest
            // row; no match leaves the result null.
            if (videoList.size() > 0) {
                video = videoList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != database) {
                database.close();
            }
        }
        return video;
    }

    /**
     * 批量插入用户订阅列表
     **/
    @Override
    public boolean insertAll(List<VideoInfo> videos) {
        // An empty or null list counts as success without opening the database.
        if (videos == null || videos.size() == 0) {
            return true;
        }

        boolean success = true;
        boolean insert_success;
        VideoPagerDatabase db = null;
        try {
            db = VideoPagerDatabase.getInstance(AppContextHolder.getApplicationContext());
            db.beginTransaction();
            ContentValues cv;
            for (VideoInfo v : videos) {
                cv = new ContentValues();
                cv.put("user_id", v.userId);
                cv.put("video_id", v.videoId);
                cv.put("video_thumb", v.videoThumb);
                cv.put("video_url", v.videoUrl);
                cv.put("video_identifier", v.videoIdentifier);
                cv.put("video_md5", v.videoMd5);
                cv.put("video_length", (long) v.videoLength);
                cv.put("video_title", v.videoTitle);
                // subscribe_time is the insertion time, not a value from the VideoInfo, and type
                // is always 1; user_name, user_icon and user_video_count are not written here.
                cv.put("subscribe_time", System.currentTimeMillis());
                cv.put("type", 1);
                // success stays true only if every insert returns a row id other than -1; an
                // exception instead skips to the catch and returns false.
                insert_success = -1L != db.insertOrThrow("SubscribeUser", null, cv);
                success = success && insert_success;
            }
            // endTransaction runs only when every insert succeeded; the finally block then calls
            // endTransactionByException and closes the database on every path.
            if (success) {
                db.endTransaction();
            }
            PreferenceHelper.getInstance(AppContextHolder.getContext()).setSubscribeChanged(true);
            // True is returned once the loop and flag update finish without an exception, whatever
            // the value of success.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (db != null) {
                    db.endTransactionByException();
                    db.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public void insertIfAbsent(VideoInfo video) {
        boolean success;
        try {
            VideoPagerDatabase db = VideoPagerDatabase.getInstance(AppContextHolder.getApplicationContext());
            // An existing video_id makes the call a no-op; the check runs its own query through
            // isSubscribed.
            if (isSubscribed(video.videoId)) {
                return;
            }
            ContentValues cv = new ContentValues();
            cv.put("user_id", video.userId);
            cv.put("video_id", video.videoId);
            cv.put("video_thumb", video.videoThumb);
            cv.put("video_url", video.videoUrl);
            cv.put("video_identifier", video.videoIdentifier);
            cv.put("video_md5", video.videoMd5);
            cv.put("video_length", (long) video.videoLength);
            cv.put("video_title", video.videoTitle);
            cv.put("subscribe_time", System.currentTimeMillis());
            cv.put("type", 1);
            db.beginTransaction();
            // Failures, including a null video, are only printed; the caller gets no result.
            success = (-1L != db.insertOrThrow("SubscribeUser", null, cv));
            if (success) {
                db.endTransaction();
            }
            PreferenceHelper.getInstance(AppContextHolder.getContext()).setSubscribeChanged(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean insert(VideoInfo video) {
        // Only a non-null video passing isValid is stored, as a one-element list through
        // insertAll, so it gets the same timestamp, type and preference flag.
        if (video != null && video.isValid()) {
            List<VideoInfo> videos = new ArrayList<>();
            videos.add(video);
            return insertAll(videos);
        }
        return false;
    }

    @Override
    public boolean isSubscribed(String videoId) {
        VideoPagerDatabase database = null;
        Cursor cursor = null;
        List<VideoInfo> videoList;
        boolean isSubscribed = false;
        try {
            database = VideoPagerDatabase.getInstance(AppContextHolder.getApplicationContext());
            String selection = "video_id = ?";
            // The video id is bound as a selection argument rather than concatenated into the SQL.
            String selectionArgs[] = { videoId };
            cursor = database.query("SubscribeUser", null, selection, selectionArgs, null, null, null);
            videoList = readList(cursor);
            // Any matching row means subscribed; errors leave the answer false.
            isSubscribed = videoList.size() != 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (null != database) {
                database.close();
            }
        }
        return isSubscribed;
    }

    public static synchronized SubscribeStore getInstance() {
        // Synchronized lazy creation; the object lands in the inherited static field, so
        // SubscribeStore.instance refers to this same store.
        if (instance == null) {
            instance = new SqliteSubscribeStore();
        }
        return instance;
    }

}
