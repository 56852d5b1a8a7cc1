/*
 * Hands ad records to AdvertHelper for reporting and defines AdvertInfo, a record that can move
 * between Android components as a Parcel or through Java serialization. Each report method returns
 * early on a null advert. It then takes the application context and passes a Runnable that calls
 * AdvertHelper to ThreadPool.runSerial, instead of calling AdvertHelper itself. submitAdvertOnce
 * also records each advertId in a static list under a shared lock, so it queues a given id at most
 * once per process. serialize and deserialize convert an AdvertInfo to and from JSON through
 * AdvertHelper.
 */
package com.solvelia.ad;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalneno.util.ThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AdvertSDKManager {

    private static ArrayList<String> pendingAdvertIds = new ArrayList<String>();
    /**
     * Ids already accepted by submitAdvertOnce, guarded by lock. The shown code only adds to it
     * and never clears it, so once an id is recorded it stays blocked until the process ends, and
     * each contains check is a linear scan.
     */
    private static ArrayList<String> submittedAdvertIds = new ArrayList<String>();
    /**
     * The contains check and the add must happen together under this lock; otherwise two threads
     * submitting the same id could both pass the check and queue two reports.
     */
    private static Object lock = new Object();
    private static boolean enabled = false;

    public static String serialize(AdvertSDKManager.AdvertInfo info) {
        return AdvertHelper.toJson(info);
    }

    /**
     * Inverse of serialize; whatever AdvertHelper.parseAdvertInfo returns is passed through
     * unchanged.
     */
    public static AdvertSDKManager.AdvertInfo deserialize(String json) {
        return AdvertHelper.parseAdvertInfo(json);
    }

    /**
     * Example: two calls with advertId "a" run as follows. The first adds "a" and queues a report;
     * the second finds "a" and returns. The id is recorded before the report runs, so a failed
     * report is not retried through this method. A null advertId is stored like any other value,
     * so only the first advert with a null id is reported.
     */
    public static void submitAdvertOnce(Context context, final AdvertSDKManager.AdvertInfo advert) {
        if (advert == null) {
            return;
        }

        // Only the application context goes into the Runnable, so queued work does not keep a
        // caller's Activity alive; a null context with a non-null advert throws here.
        final Context appContext = context.getApplicationContext();
        synchronized (lock) {
            if (submittedAdvertIds.contains(advert.advertId)) {
                return;
            }

            submittedAdvertIds.add(advert.advertId);
            ThreadPool.runSerial(new Runnable() {
                @Override
                public void run() {
                    AdvertHelper.reportVideoEvent(appContext, advert);
                }
            });
        }
    }

    /**
     * No de-duplication: each call queues another show report carrying the given cps.
     */
    public static void reportAdvert(Context context, final AdvertSDKManager.AdvertInfo advert,
                                    final String cps) {
        if (advert == null) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        ThreadPool.runSerial(new Runnable() {
            @Override
            public void run() {
                AdvertHelper.reportShow(appContext, advert, cps);
            }
        });
    }

    /**
     * One queued task sends both reports on the same thread, the ad event first and then the
     * distribution report with cps.
     */
    public static void reportAdvertAndTrack(Context context,
                                            final AdvertSDKManager.AdvertInfo advertInfo, final String cps) {
        if (advertInfo == null) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        ThreadPool.runSerial(new Runnable() {
            @Override
            public void run() {

                AdvertHelper.reportAdEvent(appContext, advertInfo);

                AdvertHelper.reportDistribution(appContext, advertInfo, cps);
            }
        });
    }

    /**
     * Mutable ad record with public fields. Parcelable carries it through Intents and Bundles, and
     * Serializable carries it through Java serialization. The two paths carry different fields:
     * Java serialization skips bounds, and the Parcel skips extra.
     */
    public static class AdvertInfo implements Parcelable, Serializable {

        public int adType;
        public String showUrl;
        public int adId;
        public String advertId;
        public String endTime;
        public String showId;
        public String iconUrl;
        public String imageUrl;
        public String targetUrl;
        public String clickUrl;
        /**
         * transient, so Java serialization drops it and it comes back null; the Parcel still
         * carries it.
         */
        public transient Rect bounds;

        public String downloadUrl;

        public String packageName;

        public String linkUrl;
        public String action;

        public int position;
        public int width;
        public int height;
        public String adWordLogo;
        public String adSrcLogo;
        /**
         * Stays 0 unless set, and is written to and read from the Parcel as a long.
         */
        public long showTime = 0;
        public int sourceId;
        public String showContent;
        public String trackUrl;
        public String passBack;
        public String opt;
        public String taskId;
        public String js;
        public String showAction;
        public String clickAction;
        public String userBenefit;
        public int adResType;

        public String campaignId;
        public String creativeId;
        public String videoUrl;
        public int videoTimeLength;
        public String videoShowUrl;

        public String videoClickUrl;
        public HashMap<String, String> videoTrackUrls;
        public String deepLinkUrl;
        public String reserved;
        public String videoAction;
        public int recommendPosition;
        /**
         * Kept by Java serialization, unlike bounds.
         */
        public String extra = null;

        public AdvertInfo() {

        }

        /**
         * Must read fields in exactly the order writeToParcel writes them, or every later field is
         * read from the wrong position. extra is not parceled, so it always arrives as null.
         */
        public AdvertInfo(Parcel in) {
            adId = in.readInt();
            showId = in.readString();
            advertId = in.readString();
            position = in.readInt();
            packageName = in.readString();
            width = in.readInt();
            height = in.readInt();
            iconUrl = in.readString();
            imageUrl = in.readString();
            targetUrl = in.readString();
            downloadUrl = in.readString();
            linkUrl = in.readString();
            action = in.readString();
            showTime = in.readLong();
            endTime = in.readString();
            // Rect's class loader is used to rebuild the bounds; a null bounds is written as null
            // and read back as null.
            bounds = in.readParcelable(Rect.class.getClassLoader());

            sourceId = in.readInt();
            showContent = in.readString();
            adType = in.readInt();
            showUrl = in.readString();
            clickUrl = in.readString();
            trackUrl = in.readString();
            passBack = in.readString();
            opt = in.readString();
            taskId = in.readString();
            js = in.readString();
            showAction = in.readString();
            clickAction = in.readString();
            userBenefit = in.readString();
            adResType = in.readInt();
            adWordLogo = in.readString();
            adSrcLogo = in.readString();
            campaignId = in.readString();
            creativeId = in.readString();
            videoUrl = in.readString();
            videoTimeLength = in.readInt();
            videoShowUrl = in.readString();
            videoClickUrl = in.readString();
            videoAction = in.readString();
            // readHashMap returns a raw map, which is assigned here without a type check; String
            // keys and values load with this class loader.
            videoTrackUrls = in.readHashMap(HashMap.class.getClassLoader());
            recommendPosition = in.readInt();
            deepLinkUrl = in.readString();
            reserved = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 because nothing written by writeToParcel is a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any new field must be written at the same position here and read at that position in
            // the Parcel constructor.
            dest.writeInt(adId);
            dest.writeString(showId);
            dest.writeString(advertId);
            dest.writeInt(position);
            dest.writeString(packageName);

            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(iconUrl);
            dest.writeString(imageUrl);
            dest.writeString(targetUrl);
            dest.writeString(downloadUrl);
            dest.writeString(linkUrl);
            dest.writeString(action);
            dest.writeLong(showTime);
            dest.writeString(endTime);
            dest.writeParcelable(bounds, flags);

            dest.writeInt(sourceId);
            dest.writeString(showContent);
            dest.writeInt(adType);
            dest.writeString(showUrl);
            dest.writeString(clickUrl);
            dest.writeString(trackUrl);
            dest.writeString(passBack);
            dest.writeString(opt);
            dest.writeString(taskId);
            dest.writeString(js);
            dest.writeString(showAction);
            dest.writeString(clickAction);
            dest.writeString(userBenefit);
            dest.writeInt(adResType);
            dest.writeString(adWordLogo);
            dest.writeString(adSrcLogo);
            dest.writeString(campaignId);
            dest.writeString(creativeId);
            dest.writeString(videoUrl);
            dest.writeInt(videoTimeLength);
            dest.writeString(videoShowUrl);
            dest.writeString(videoClickUrl);
            dest.writeString(videoAction);
            dest.writeMap(videoTrackUrls);
            dest.writeInt(recommendPosition);
            dest.writeString(deepLinkUrl);
            dest.writeString(reserved);
        }

        /**
         * Android uses CREATOR to rebuild AdvertInfo objects from a Parcel and to allocate typed
         * arrays of them.
         */
        public static final Creator<AdvertInfo> CREATOR = new Creator<AdvertInfo>() {
            @Override
            public AdvertInfo createFromParcel(Parcel in) {
                return new AdvertInfo(in);
            }

            @Override
            public AdvertInfo[] newArray(int size) {
                return new AdvertInfo[size];
            }
        };
    }
}
