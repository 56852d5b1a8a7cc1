/*
 * Extends the paging adapter for DownloadTask lists so that, on each successful non-empty load,
 * entries flagged as ads are swapped for ads from AdvertManager before the base class appends or
 * replaces them. Subclasses supply the ad slot through getAdvertPosition. An ad entry is dropped
 * when the service returns nothing or returns an ad without an icon URL.
 */
package com.dalneno.corelib.rv;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solvelia.ad.AdvertSDKManager;
import com.dalneno.corelib.ad.AdvertManager;
import com.dalneno.corelib.advert.AdvertItem;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支持广告的适配器：加载结果中标记为广告的条目会被替换为广告数据，
 * 没有可用广告时该条目被移除.
 */
public abstract class AdExtendRecyclerAdapter<T> extends EnhanceRecyclerAdapter<DownloadTask> {

    protected List<DownloadTask> items2 = new ArrayList<>();
    protected List<Map<Integer, Integer>> itemExtras = new ArrayList<>();

    protected List<Integer> positions = new ArrayList<>();

    protected List<AdvertSDKManager.AdvertInfo> adverts = null;


    /**
     * 构造方法
     *
     * @param context     上下文
     * @param footTypeId  条目布局资源id
     * @param autoLoadMor 是否自动加载更多
     */
    public AdExtendRecyclerAdapter(Context context, int footTypeId, boolean autoLoadMor) {
        // footTypeId reaches BaseRecyclerAdapter as its default layout resource for every view
        // type.
        super(context, footTypeId, autoLoadMor);
    }

    /** The items, each one marked as ad replaced by the ad service's ad, or dropped when it has none. */
    protected List<DownloadTask> replaceAdvertItems(List<DownloadTask> dataList) {
        List<DownloadTask> newList = new ArrayList<>();
        for (DownloadTask downloadTask : dataList) {
            if (downloadTask.isAd) {
                //检测是否广告
                //广告,替换广告
                AdvertSDKManager.AdvertInfo adv = AdvertManager.getInstance(context).getAdvert(getAdvertPosition());
                // Each flagged entry asks the same slot for an ad again; with 20 entries, 2 of
                // them flagged and only one ad returned, 19 entries remain.
                if (adv != null && !TextUtils.isEmpty(adv.iconUrl)) {
                    //替换广告项
                    DownloadTask advTask = AdvertItem.fromAdvertInfo(adv);
                    newList.add(advTask);
                }
            } else {
                newList.add(downloadTask);
            }
        }
        return newList;
    }

    @Override
    protected int applyResult(ServerResponse<DownloadTask> result, boolean append) {
        //替换广告项
        // Only successful non-empty results are rewritten; others pass through unchanged.
        if (result != null && result.getStatus().isSuccess() && ObjectUtils.isNotEmpty(result.dataList)) {
            // Rewriting before super means the base paging counts see the list after ads are
            // removed, so loaded grows by 19, not 20, in that example.
            result.dataList = replaceAdvertItems(result.dataList);
        }
        return super.applyResult(result, append);
    }

    /**
     * @return 广告位置，用于获取广告数据
     */
    public abstract int getAdvertPosition();

    @Override
    protected ServerResponse<DownloadTask> loadData(Bundle params) {
        // A null result makes the base class treat the load as failed with code -11, so subclasses
        // must override this.
        return null;
    }
}
