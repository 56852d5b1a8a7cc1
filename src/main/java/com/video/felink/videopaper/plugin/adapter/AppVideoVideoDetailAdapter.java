/*
 * Loads one page of theme or resource items for the detail list. The server call is picked from
 * requestParams.listType, and the inherited page and pageSize are passed along. Most types pass
 * requestParams.listParam through as a tag id string, search text, user id or status. After the
 * call, a response whose status reports an invalid session clears the stored user ids through
 * AppBridge.
 */
package com.video.felink.videopaper.plugin.adapter;

import android.content.Context;

import com.dalneno.corelib.bridge.AppBridge;
import com.dalneno.corelib.config.ConfigConstants;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.http.PageInfo;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.videopaper.activity.adapter.BaseVideoDetailAdapter;
import com.dalneno.videopaper.sdk.R;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.video.felink.videopaper.plugin.api.LocaleHeaderInterceptor;
import com.video.felink.videopaper.plugin.api.ThemeApi;
import com.video.felink.videopaper.plugin.api.VideoActionApi;

public class AppVideoVideoDetailAdapter extends BaseVideoDetailAdapter {

    public AppVideoVideoDetailAdapter(Context context, int isLocal) {
        super(context, isLocal);
    }

    /**
     * 获取精选 tag
     */
    public static String getFineChoiceTitle(Context context) {
        // An empty country code selects fine_choice_cn. Any other value selects fine_choice_os,
        // and so does a null code, since "".equals(null) is false.
        if ("".equals(LocaleHeaderInterceptor.getCountryCode())){
            return context.getString(R.string.fine_choice_cn);
        }else{
            return context.getString(R.string.fine_choice_os);
        }
    }

    @Override
    public ServerResponse<DownloadTask> createLoader() {
        ServerResponse<DownloadTask> taskList = null;
        int type = requestParams.listType;
        String listParam = requestParams.listParam;
        // The tests run in sequence and the first match wins. An unknown type falls to the final
        // else, which makes the same plain theme list call as TYPE_THEME_LIST and TYPE_PAGED.
        if (type == ConfigConstants.TYPE_THEME_LIST) {
            taskList = ThemeApi.getThemeList(page, pageSize, 0, 1);
        } else if (type == ConfigConstants.TYPE_FINE_CHOICE) {
            taskList = ThemeApi.getThemesByTag(getFineChoiceTitle(context), page, pageSize);
        } else if (type == ConfigConstants.TYPE_HOT) {
            taskList = ThemeApi.getHotThemes(page, pageSize);
        } else if (type == ConfigConstants.TYPE_MY_THEMES) {
            taskList = ThemeApi.getThemesByAuthor(AppBridge.getUserIds(), page, pageSize);
        } else if (type == ConfigConstants.TYPE_TAG) {
            taskList = ThemeApi.getThemesByTagIds(listParam, page, pageSize);
        } else if (type == ConfigConstants.TYPE_CATEGORY) {
            taskList = ThemeApi.getThemesByTagIds(listParam, page, pageSize);
        } else if (type == ConfigConstants.TYPE_SUBJECT) {
            taskList = ThemeApi.getThemesByTagIds(listParam, page, pageSize);
        } else if (type == ConfigConstants.TYPE_COLUMN) {
            taskList = ThemeApi.getThemesByTagIds(listParam, page, pageSize);
        } else if (type == ConfigConstants.TYPE_LABEL) {
            taskList = ThemeApi.getThemesByTagIds(listParam, page, pageSize);
        } else if (type == ConfigConstants.TYPE_SPECIAL) {
            taskList = ThemeApi.getThemesByTagIds(listParam, page, pageSize);
        } else if (type == ConfigConstants.TYPE_SEARCH) {
            taskList = ThemeApi.searchThemes(listParam, page, pageSize);
        }  else if (type == ConfigConstants.TYPE_USER_RESOURCES) {
            PageInfo params = new PageInfo();
            params.pageIndex = page;
            params.pageSize = pageSize;
            String mUserId = requestParams.listParam;
            // The logged-in user id is turned into a string and compared with listParam. For
            // example, id 42 with listParam "42" loads the user's own resources through
            // fetchResources. With listParam "43" it loads that author's resources instead.
            if (String.valueOf(SessionHelper.getUserId(context)).equals(mUserId)) {
                taskList = VideoActionApi.fetchResources(context, params);
            } else {
                taskList = VideoActionApi.fetchAuthorResources(context, "" + mUserId, params);
            }
        } else if (type == ConfigConstants.TYPE_RESOURCES_BY_STATUS) {
            PageInfo params = new PageInfo();
            params.pageIndex = page;
            params.pageSize = pageSize;
            String mStatus = requestParams.listParam;
            // Integer.parseInt throws NumberFormatException if listParam is null or not a number,
            // and nothing in this method catches it.
            taskList = VideoActionApi.fetchResourcesByStatus(context, params, Integer.parseInt(mStatus));
        } else if (type == ConfigConstants.TYPE_USER_RES_IDS) {
            PageInfo params = new PageInfo();
            params.pageIndex = page;
            params.pageSize = pageSize;
            String mUserId = requestParams.listParam;
            // This is a two-step load: first a page of resource ids, then the details for those
            // ids. If the id response is null, has no list, or has an empty list, taskList stays
            // null and null is returned.
            ServerResponse resIdsList = VideoActionApi.fetchUserResIds(context, params, mUserId);
            if (resIdsList != null && resIdsList.dataList != null && resIdsList.dataList.size() > 0) {
                taskList = VideoActionApi.fetchResourceDetails(context, resIdsList.dataList);
            }
        } else if (type == ConfigConstants.TYPE_PAGED) {
            taskList = ThemeApi.getThemeList(page, pageSize, 0, 1);
        } else if (type == ConfigConstants.TYPE_TOPIC_LATEST) {
            // The two topic types differ only in the first argument, 1 here and 0 below, with
            // listParam as the topic.
            taskList = ThemeApi.getTopicThemes(1, requestParams.listParam, page, pageSize);
        } else if (type == ConfigConstants.TYPE_TOPIC_HOTTEST) {
            taskList = ThemeApi.getTopicThemes(0, requestParams.listParam, page, pageSize);
        } else {
            taskList = ThemeApi.getThemeList(page, pageSize, 0, 1);
        }
        // A null response or a null status skips this check, so a failed load leaves the stored
        // user ids unchanged.
        if (taskList != null && taskList.getStatus() != null && taskList.getStatus().isSessionInvalid()) {
            AppBridge.setUserIds("");
        }
        return taskList;
    }

    @Override
    public int getAdvertPosition() {
        return 307;
    }
}
