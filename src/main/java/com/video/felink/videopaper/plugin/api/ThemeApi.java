/*
 * Fetches paged lists of themes from the theme server, plus one list built from the local video
 * play list, and turns each JSON item into a DownloadTask through ResourceParser. The remote
 * methods share one sequence: build a JSON body, sign the headers over it, post it to a URL from
 * buildThemeUrl or buildThemeUrlById, call setResponse, then parse the body into dataList and
 * PageInfo. They differ in the signer used (with or without session id), in whether parsing waits
 * for a success status, and in the array key read. getLocalVideoList calls no server and reads the
 * play list from VideoPaperSdkManager.
 */
package com.video.felink.videopaper.plugin.api;

import android.text.TextUtils;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.net.RequestSigner;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.net.http.HttpPostTask;
import com.dalneno.corelib.net.http.HttpResult;
import com.dalneno.corelib.net.http.PageInfo;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.util.ChannelUtils;
import com.dalneno.videopaper.parser.ResourceParser;
import com.dalneno.videopaper.sdk.VideoPaperSdkManager;
import com.video.felink.videopaper.plugin.account.SessionHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeApi {
    /**
     * Each action id becomes the last path segment through buildThemeUrl.
     */
    protected static final String ACTION_ID_THEME_LIST = "4078";// 获取主题列表
    protected static final String ACTION_ID_THEME_PAGE_LIST = "4079";// 获取主题分页列表
    protected static final String ACTION_ID_THEMES_BY_AUTHOR = "4075";// 按作者获取主题
    protected static final String ACTION_ID_TOPIC_THEMES = "4097";// 按专题获取主题

    /**
     * 按专题获取主题列表
     */
    public static final ServerResponse<DownloadTask> getTopicThemes(int listType, String topicId,
                                                               int pageIndex, int pageSize) {
        // If JSON building throws, params stays empty and the request still goes out with that
        // body.
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            json.put("ListType", listType);
            json.put("TopicId", topicId);
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        // signWithToken gets the session id, while getThemesByTagIds, getHotThemes and
        // searchThemes use sign without it.
        RequestSigner.signWithToken(headers, params, SessionHelper.getSessionId());
        HttpPostTask httpPostTask = new HttpPostTask(buildThemeUrl(ACTION_ID_TOPIC_THEMES));
        HttpResult response = httpPostTask.execute(headers, params);
        ServerResponse<DownloadTask> result = new ServerResponse<DownloadTask>();
        if (response != null) {
            result.setResponse(response);
            String body = response.getBody();
            // Parsing needs both a success status and a non-empty body; otherwise dataList stays
            // empty and only the status from setResponse tells the caller why.
            if (result.getStatus().isSuccess() && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    // optInt returns 0 for a missing key, so HasNext 1 gives hasNext true and 0, 2
                    // or an absent key give false.
                    int hasNext = jsonBody.optInt("HasNext");
                    PageInfo pageInfo = result.getPageInfo();
                    pageInfo.hasNext = hasNext == 1;
                    JSONArray resList = jsonBody.optJSONArray("ResList");
                    if (resList != null && resList.length() > 0) {
                        int length = resList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = resList.optJSONObject(i);
                            if (item != null) {
                                DownloadTask theme = ResourceParser.parseResource(item, AppConfig.sourceType);
                                // Items whose parsed status equals 1 are dropped; this method is
                                // the only one here that filters on status.
                                if (theme != null && theme.status != 1) {
                                    result.dataList.add(theme);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure partway through the array keeps the items already added to
                    // dataList.
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Shares the page-list action with getThemesByTag and getHotThemes, but sends TagIds and the
     * app channel and signs without a session id.
     */
    public static final ServerResponse<DownloadTask> getThemesByTagIds(String tagIds,
                                                                  int pageIndex, int pageSize) {
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("TagIds", tagIds);
            json.put("Channel", ChannelUtils.getChannel(AppContextHolder.getContext()));
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        RequestSigner.sign(headers, params);
        HttpPostTask httpPostTask = new HttpPostTask(buildThemeUrl(ACTION_ID_THEME_PAGE_LIST));
        HttpResult response = httpPostTask.execute(headers, params);
        ServerResponse<DownloadTask> result = new ServerResponse<DownloadTask>();
        if (response != null) {
            result.setResponse(response);
            String body = response.getBody();
            // Parses whenever the body is non-empty, without checking status, so an error reply
            // with a ResList can still fill dataList.
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    int recordCount = jsonBody.optInt("RecordCount");
                    // Only recordCount is set on PageInfo here; hasNext keeps whatever value
                    // PageInfo starts with.
                    result.getPageInfo().recordCount = recordCount;
                    JSONArray resList = jsonBody.optJSONArray("ResList");
                    if (resList != null && resList.length() > 0) {
                        int length = resList.length();
                        for (int i = 0; i < length; i++) {
                            DownloadTask theme = ResourceParser.parseResource(resList.optJSONObject(i), AppConfig.sourceType);
                            if (theme != null) {
                                result.dataList.add(theme);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * 按标签获取主题列表
     */
    public static final ServerResponse<DownloadTask> getThemesByTag(String tagName, int pageIndex, int pageSize) {
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            json.put("TagName", tagName);
            // GetTopic, GetRandom and GetAd are always 1 here, while getThemeList takes GetTopic
            // and GetAd from its caller.
            json.put("GetTopic", 1);
            json.put("GetRandom", 1);
            json.put("GetAd", 1);
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        // Signs with the session id, unlike getHotThemes and getThemesByTagIds, which use the same
        // action.
        RequestSigner.signWithToken(headers, params, SessionHelper.getSessionId());
        HttpPostTask httpPostTask = new HttpPostTask(buildThemeUrl(ACTION_ID_THEME_PAGE_LIST));
        HttpResult response = httpPostTask.execute(headers, params);
        ServerResponse<DownloadTask> result = new ServerResponse<DownloadTask>();
        if (response != null) {
            result.setResponse(response);
            String body = response.getBody();
            // Same gate as getTopicThemes: a failed status leaves dataList empty even if the body
            // has items.
            if (result.getStatus().isSuccess() && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    int recordCount = jsonBody.optInt("RecordCount");
                    result.getPageInfo().recordCount = recordCount;
                    JSONArray resList = jsonBody.optJSONArray("ResList");
                    if (resList != null && resList.length() > 0) {
                        int length = resList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = resList.optJSONObject(i);
                            if (item != null) {
                                DownloadTask theme = ResourceParser.parseResource(item, AppConfig.sourceType);
                                if (theme != null) {
                                    result.dataList.add(theme);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取热门主题
     */
    public static final ServerResponse<DownloadTask> getHotThemes(int pageIndex, int pageSize) {
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("GetAd", 1);
            // SortType is fixed; the other page-list callers send none.
            json.put("SortType", 3);
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            json.put("GetTopic", 1);
            json.put("GetRandom", 1);
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        // Signs without a session id, so the request carries no user.
        RequestSigner.sign(headers, params);
        HttpPostTask httpPostTask = new HttpPostTask(buildThemeUrl(ACTION_ID_THEME_PAGE_LIST));
        HttpResult response = httpPostTask.execute(headers, params);
        ServerResponse<DownloadTask> result = new ServerResponse<DownloadTask>();
        if (response != null) {
            result.setResponse(response);
            String body = response.getBody();
            // Parses on any non-empty body, whatever the status.
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    int recordCount = jsonBody.optInt("RecordCount");
                    result.getPageInfo().recordCount = recordCount;
                    JSONArray resList = jsonBody.optJSONArray("ResList");
                    if (resList != null && resList.length() > 0) {
                        int length = resList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = resList.optJSONObject(i);
                            // The element goes to the parser without its own null check, unlike
                            // the loops in getThemesByTag and getThemeList.
                            DownloadTask theme = ResourceParser.parseResource(item, AppConfig.sourceType);
                            if (theme != null) {
                                result.dataList.add(theme);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 获取主题列表
     */
    public static final ServerResponse<DownloadTask> getThemeList(int pageIndex, int pageSize, int getTopic, int getAd) {
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            json.put("GetTopic", getTopic);
            json.put("GetAd", getAd);
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        RequestSigner.signWithToken(headers, params, SessionHelper.getSessionId());
        // This is the only caller of the theme-list action; the others use the page-list, author,
        // topic or search ids.
        HttpPostTask httpPostTask = new HttpPostTask(buildThemeUrl(ACTION_ID_THEME_LIST));
        HttpResult response = httpPostTask.execute(headers, params);
        ServerResponse<DownloadTask> result = new ServerResponse<DownloadTask>();
        if (response != null) {
            result.setResponse(response);
            String body = response.getBody();
            // Parsing waits for a success status and a non-empty body.
            if (result.getStatus().isSuccess() && !TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    int recordCount = jsonBody.optInt("RecordCount");
                    result.getPageInfo().recordCount = recordCount;
                    // Items are read from "List" here, whereas every other remote method here
                    // reads "ResList".
                    JSONArray resList = jsonBody.optJSONArray("List");
                    if (resList != null && resList.length() > 0) {
                        int length = resList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = resList.optJSONObject(i);
                            if (item != null) {
                                DownloadTask theme = ResourceParser.parseResource(item, AppConfig.sourceType);
                                if (theme != null) {
                                    result.dataList.add(theme);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * 按搜索关键词搜索主题
     */
    public static final ServerResponse<DownloadTask> searchThemes(String searchKey,
                                                             int pageIndex, int pageSize) {
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("SearchKey", searchKey);
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        RequestSigner.sign(headers, params);
        // The action id is passed as an int to buildThemeUrlById instead of through a named
        // constant.
        HttpPostTask httpPostTask = new HttpPostTask(buildThemeUrlById(4087));
        HttpResult response = httpPostTask.execute(headers, params);
        ServerResponse<DownloadTask> result = new ServerResponse<DownloadTask>();
        if (response != null) {
            result.setResponse(response);
            // Only the status is checked; the body is taken from the status object rather than
            // from response.getBody().
            if (result.getStatus().isSuccess()) {
                String body = result.getStatus().getBody();
                try {
                    // No PageInfo field is set here, so recordCount and hasNext stay at their
                    // initial values.
                    JSONObject jsonObject = new JSONObject(body);
                    JSONArray resList = jsonObject.optJSONArray("ResList");

                    if (resList != null && resList.length() > 0) {
                        int length = resList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = resList.optJSONObject(i);
                            if (item != null) {
                                DownloadTask theme = ResourceParser.parseResource(item, AppConfig.sourceType);
                                if (theme != null) {
                                    result.dataList.add(theme);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Overwrites the result code from setResponse with 8800 when the body can't be
                    // parsed, so callers see that code instead of success.
                    result.getStatus().setResultCode(8800);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 根据作者uid获取动态壁纸列表
     */
    public static final ServerResponse<DownloadTask> getThemesByAuthor(String uids, int pageIndex, int pageSize) {
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("AuthorUids", uids);
            // ResTypes is a fixed comma-separated list, and GetAd is sent as the string "1" rather
            // than the int 1 used elsewhere.
            json.put("ResTypes", "71001,71002");
            json.put("GetAd", "1");
            json.put("PageIndex", pageIndex);
            json.put("PageSize", pageSize);
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        // Signs with the session id, like getTopicThemes and getThemeList.
        RequestSigner.signWithToken(headers, params, SessionHelper.getSessionId());
        HttpPostTask httpPostTask = new HttpPostTask(buildThemeUrl(ACTION_ID_THEMES_BY_AUTHOR));
        HttpResult response = httpPostTask.execute(headers, params);
        ServerResponse<DownloadTask> result = new ServerResponse<DownloadTask>();
        if (response != null) {
            result.setResponse(response);
            String body = response.getBody();
            // Parses on any non-empty body, whatever the status, and sets recordCount but not
            // hasNext.
            if (!TextUtils.isEmpty(body)) {
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    int recordCount = jsonBody.optInt("RecordCount");
                    result.getPageInfo().recordCount = recordCount;
                    JSONArray resList = jsonBody.optJSONArray("ResList");
                    if (resList != null && resList.length() > 0) {
                        int length = resList.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject item = resList.optJSONObject(i);
                            if (item != null) {
                                DownloadTask theme = ResourceParser.parseResource(item, AppConfig.sourceType);
                                if (theme != null) {
                                    result.dataList.add(theme);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 使用默认参数获取本地视频列表
     */
    public static final ServerResponse<DownloadTask> getDefaultLocalVideoList(int listType, int pageIndex, int pageSize) {
        // Passes getTopic 10 and getAd 0 through to getLocalVideoList, keeping the caller's
        // listType and paging values.
        return getLocalVideoList(listType, pageIndex, pageSize, 10, 0);
    }

    /**
     * 获取本地视频列表
     */
    public static final ServerResponse<DownloadTask> getLocalVideoList(int listType, int pageIndex, int pageSize, int getTopic, int getAd) {
        // Starts from a fresh response with no HTTP result attached; its status stays at its
        // initial value unless the list below has items.
        ServerResponse<DownloadTask> result = new ServerResponse<DownloadTask>();
        try {
            // Reads the play list as a JSON array string from the SDK manager, with no network
            // call.
            String playList = VideoPaperSdkManager.getInstance().getVideoPlayList();
            JSONArray resList = new JSONArray(playList);
            if (resList.length() > 0) {
                int length = resList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = resList.optJSONObject(i);
                    if (item != null) {
                        // Uses parseVideoDetail rather than parseResource, since these items come
                        // from the play list, not from the server lists.
                        DownloadTask theme = ResourceParser.parseVideoDetail(item);
                        if (theme != null) {
                            result.dataList.add(theme);
                        }
                    }
                }
                // The result code is set to 0 only when the array has at least one element; an
                // empty array leaves the code unchanged.
                result.getStatus().setResultCode(0);
            }
        } catch (Exception e) {
            // A null or malformed play list lands here, leaving dataList empty or partly filled.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 拼接主题请求的url
     */
    private static String buildThemeUrl(String actionId) {
        // Picks the https or http base from HttpPostTask.useHttps and appends the lowercase
        // themeaction path and the id.
        String url = HttpPostTask.useHttps ? "https://theme-api.example/" : "http://theme-api.example/";
        url += "action.ashx/themeaction/";
        url += actionId;
        return url;
    }

    private static String buildThemeUrlById(int themeId) {
        String url = HttpPostTask.useHttps ? "https://theme-api.example/" : "http://theme-api.example/";
        // Same base as buildThemeUrl, but the path segment is ThemeAction with capitals and the id
        // comes from an int.
        url += "action.ashx/ThemeAction/";
        url += themeId;
        return url;
    }
}
