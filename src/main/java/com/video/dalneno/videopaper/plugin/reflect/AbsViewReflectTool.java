/*
 * Abstract factory contract for player views wrapped in MessageView. The list-view overloads
 * differ only in how much start data the caller supplies: a long array, ad ids and ad content, a
 * position, an activity hash code, a Handler and an ad-loading flag. In ViewReflectTool the
 * shorter ones fill defaults and delegate to the fullest.
 */
package com.video.dalneno.videopaper.plugin.reflect;

import android.content.Context;
import android.os.Handler;

import com.dalneno.videopaper.activity.msg.MessageView;

public abstract class AbsViewReflectTool {

    /**
     * In ViewReflectTool this variant only runs initialisation and returns null rather than a
     * view.
     */
    public abstract MessageView getVideoPlayer(Context context, int dataSourceType, Handler handler);

    public abstract MessageView getVideoPlayerListView(Context context, int dataSourceType, Handler handler);

    public abstract MessageView getVideoPlayerListView(Context context, int dataSourceType,
                                                       long[] durations, int position, int activityHashCode, Handler handler);

    public abstract MessageView getVideoPlayerListView(Context context, int dataSourceType,
                                                       long[] durations, int[] adIds, String adsContent,
                                                       int position, int activityHashCode, Handler handler);

    public abstract MessageView getVideoPlayerListView(Context context, int dataSourceType,
                                                       long[] durations, int[] adIds, String adsContent,
                                                       int position, int activityHashCode, Handler handler, boolean enableLoadAds);

    /**
     * Unlike the other list-view builders, the start id comes from saved preferences rather than
     * from the caller.
     */
    public abstract MessageView getVideoPlayerListViewStartLocal(Context context, int dataSourceType, Handler handler);
}
