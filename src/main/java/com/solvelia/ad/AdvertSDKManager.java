package com.solvelia.ad;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalneno.util.ThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static entry points that hand ad reporting to ThreadPool.runSerial, so the reports run off the
 * caller's thread in submission order.
 */
public class AdvertSDKManager {

    private static ArrayList<String> pendingAdvertIds = new ArrayList<String>();
    private static ArrayList<String> submittedAdvertIds = new ArrayList<String>();
    private static Object lock = new Object();
    private static boolean enabled = false;

    public static String serialize(AdvertSDKManager.AdvertInfo info) {
        return AdvertHelper.toJson(info);
    }

    public static AdvertSDKManager.AdvertInfo deserialize(String json) {
        return AdvertHelper.parseAdvertInfo(json);
    }

    /**
     * Reports each advertId at most once per process. The id is recorded under the lock before the
     * task is queued, so a failed report is never retried. A null advertId counts as one id.
     */
    public static void submitAdvertOnce(Context context, final AdvertSDKManager.AdvertInfo advert) {
        if (advert == null) {
            return;
        }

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
     * Unlike submitAdvertOnce, this does not remove duplicates, so every call queues a show
     * report.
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

    public static void reportAdvertAndTrack(Context context,
                                            final AdvertSDKManager.AdvertInfo advertInfo, final String cps) {
        if (advertInfo == null) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        // One task keeps the ad event report ahead of the distribution report.
        ThreadPool.runSerial(new Runnable() {
            @Override
            public void run() {

                AdvertHelper.reportAdEvent(appContext, advertInfo);

                AdvertHelper.reportDistribution(appContext, advertInfo, cps);
            }
        });
    }

    /**
     * Passed between components as a Parcelable and also Serializable. The Parcel form covers only
     * the fields written in writeToParcel.
     */
    public static class AdvertInfo implements Parcelable, Serializable {

        public int sourceType;
        public String sourceName;
        public int advertType;
        public String advertId;
        public String description;
        public String title;
        public String iconUrl;
        public String imageUrl;
        public String targetUrl;
        public String clickUrl;
        public transient Rect bounds;

        public String downloadUrl;

        public String packageName;

        public String md5;
        public String pkgName;

        public int position;
        public int width;
        public int height;
        public String startTime;
        public String endTime;
        public long createTime = 0;
        public int showType;
        public String showContent;
        public String showUrl;
        public String closeUrl;
        public String appName;
        public String appVersion;
        public String appSize;
        public String category;
        public String tag;
        public String remark;
        public int priority;

        public String campaignId;
        public String creativeId;
        public String placementId;
        public int rewardType;
        public String rewardName;

        public String trackUrl;
        public HashMap<String, String> extras;
        public String token;
        public String reserved;
        public String extraInfo;
        public int version;
        public String extra = null;

        public AdvertInfo() {

        }

        /**
         * Must read fields in exactly the order writeToParcel writes them, or every later field is
         * read from the wrong position. The fields extra, pkgName and the others not listed here
         * are not parceled, apart from those that are, so extra always arrives as null.
         */
        public AdvertInfo(Parcel in) {
            advertType = in.readInt();
            title = in.readString();
            advertId = in.readString();
            position = in.readInt();
            packageName = in.readString();
            width = in.readInt();
            height = in.readInt();
            iconUrl = in.readString();
            imageUrl = in.readString();
            targetUrl = in.readString();
            downloadUrl = in.readString();
            md5 = in.readString();
            pkgName = in.readString();
            createTime = in.readLong();
            description = in.readString();
            // Rect's class loader is needed to rebuild the nested Parcelable. A null bounds is
            // written and read back as null.
            bounds = in.readParcelable(Rect.class.getClassLoader());

            showType = in.readInt();
            showContent = in.readString();
            sourceType = in.readInt();
            sourceName = in.readString();
            clickUrl = in.readString();
            showUrl = in.readString();
            closeUrl = in.readString();
            appName = in.readString();
            appVersion = in.readString();
            appSize = in.readString();
            category = in.readString();
            tag = in.readString();
            remark = in.readString();
            priority = in.readInt();
            startTime = in.readString();
            endTime = in.readString();
            campaignId = in.readString();
            creativeId = in.readString();
            placementId = in.readString();
            rewardType = in.readInt();
            rewardName = in.readString();
            trackUrl = in.readString();
            extraInfo = in.readString();
            // Values read back from the map are limited to types the Parcel can write. HashMap's
            // loader is the boot loader, which is enough for String keys and values.
            extras = in.readHashMap(HashMap.class.getClassLoader());
            version = in.readInt();
            token = in.readString();
            reserved = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(advertType);
            dest.writeString(title);
            dest.writeString(advertId);
            dest.writeInt(position);
            dest.writeString(packageName);

            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(iconUrl);
            dest.writeString(imageUrl);
            dest.writeString(targetUrl);
            dest.writeString(downloadUrl);
            dest.writeString(md5);
            dest.writeString(pkgName);
            dest.writeLong(createTime);
            dest.writeString(description);
            dest.writeParcelable(bounds, flags);

            dest.writeInt(showType);
            dest.writeString(showContent);
            dest.writeInt(sourceType);
            dest.writeString(sourceName);
            dest.writeString(clickUrl);
            dest.writeString(showUrl);
            dest.writeString(closeUrl);
            dest.writeString(appName);
            dest.writeString(appVersion);
            dest.writeString(appSize);
            dest.writeString(category);
            dest.writeString(tag);
            dest.writeString(remark);
            dest.writeInt(priority);
            dest.writeString(startTime);
            dest.writeString(endTime);
            dest.writeString(campaignId);
            dest.writeString(creativeId);
            dest.writeString(placementId);
            dest.writeInt(rewardType);
            dest.writeString(rewardName);
            dest.writeString(trackUrl);
            dest.writeString(extraInfo);
            // Any new field must be added at the same position here and in the Parcel constructor.
            dest.writeMap(extras);
            dest.writeInt(version);
            dest.writeString(token);
            dest.writeString(reserved);
        }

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
