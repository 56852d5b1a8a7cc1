/*
 * Wraps server action endpoints as static calls that each run synchronously and return only after
 * the response is handled. Each method builds a JSON body and adds shared parameters through
 * CommonParams: addCommonParams for the businessaction calls, addSessionParams for the themeaction
 * and socialaction calls. It then posts the body with HttpPostTask and turns the HttpResult into a
 * boolean, an int, or a ServerResponse or ApiValue wrapper. Paged fetches read and modify the
 * caller's PageInfo, writing recordCount and advancing pageIndex after a page parses fully, so
 * repeated calls with one PageInfo walk forward. follow, upvote and unupvote post an EventBus
 * event through AppContextHolder.post only after the server reports success.
 */
package com.video.felink.videopaper.plugin.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalneno.corelib.app.AppConfig;
import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.event.EventBus;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.BaseApi;
import com.dalneno.corelib.net.http.HttpPostTask;
import com.dalneno.corelib.net.http.HttpResult;
import com.dalneno.corelib.net.http.PageInfo;
import com.dalneno.corelib.bridge.AppBridge;
import com.dalneno.videopaper.parser.ResourceParser;
import com.dalneno.videopaper.activity.model.FollowState;
import com.video.felink.videopaper.plugin.account.SessionHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoActionApi extends BaseApi {

    /**
     * 关注达人
     */
    public static boolean follow(final Context context, final String uid) {
        // Sends action 1 through postObjectAction, which fixes the object type to 2.
        boolean result = postObjectAction(context, uid, 1);
        if (result) {
            // The event is handed to AppContextHolder.post instead of being sent on the calling
            // thread. It carries the followed uid under the "uid" key, so listeners can tell which
            // user changed.
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    Bundle data = new Bundle();
                    data.putString("uid", uid);
                    EventBus.getInstance().sendEvent("event_follower", data);
                }
            });
        }
        return result;
    }

    /**
     * Every object action shares objecttype 2, so follow sends action 1 with objecttype 2.
     */
    private static boolean postObjectAction(Context context, String objectId, int action) {
        return postAction(context, objectId, action, 2);
    }

    private static boolean postAction(Context context, String objectId, int action, int objectType) {
        // A null or empty id returns false without any network call.
        if (TextUtils.isEmpty(objectId)) {
            return false;
        }
        // If building the JSON throws, content stays empty and the request is still sent with that
        // empty body.
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // The acting user comes from the session, while objectId names the target of the
            // action.
            jsonObject.put("uid", SessionHelper.getUserId(context));
            jsonObject.put("objectid", objectId);
            jsonObject.put("action", action);
            jsonObject.put("objecttype", objectType);

            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // content is passed here as well as to execute, so the JSON must be complete before this
        // call. Changing it afterwards would send a body that differs from the one given to the
        // parameters.
        CommonParams.addCommonParams(params, content);

        HttpPostTask task = new HttpPostTask("http://api.service.example/action/businessaction/" + 1009);
        // fetchUserResIds and fetchAuthorResourcesByUids are the only requests in this class
        // posted without a RetryHandler.
        task.setRetryHandler(new RetryHandler());
        HttpResult httpRespond = task.execute(params, content);

        // A null HttpResult and a non-success result both map to false.
        return httpRespond != null && httpRespond.isSuccess();
    }

    /**
     * 点赞视频
     */
    public static boolean upvote(Context context, final String videoId) {
        // Action 1 here; unupvote sends action 2 to the same endpoint.
        boolean result = postPoAction(context, videoId, 1);
        if (result) {
            // Runs on success, including the failure code that postPoAction also accepts as
            // success.
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    Bundle data = new Bundle();
                    data.putString("videoid", videoId);
                    EventBus.getInstance().sendEvent("event_upvote", data);
                }
            });
        }
        return result;
    }

    /**
     * 取消点赞
     */
    public static boolean unupvote(Context context, final String videoId) {
        // Action 2, otherwise identical to upvote except for the event name.
        boolean result = postPoAction(context, videoId, 2);
        if (result) {
            AppContextHolder.post(new Runnable() {
                @Override
                public void run() {
                    Bundle data = new Bundle();
                    data.putString("videoid", videoId);
                    EventBus.getInstance().sendEvent("event_unupvote", data);
                }
            });
        }
        return result;
    }

    /**
     * Unlike postAction, this sends no objecttype field and posts to its own endpoint.
     */
    private static boolean postPoAction(Context context, String poId, int action) {
        if (TextUtils.isEmpty(poId)) {
            return false;
        }
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", SessionHelper.getUserId(context));
            jsonObject.put("poid", poId);
            jsonObject.put("action", action);

            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addCommonParams(params, content);

        HttpPostTask task = new HttpPostTask("http://api.service.example/action/businessaction/" + 1025);
        task.setRetryHandler(new RetryHandler());
        HttpResult httpRespond = task.execute(params, content);

        // Trace: a success result returns true, and a failure with code 1025002 also returns true.
        // Any other code, or a null result, returns false.
        boolean result = true;
        if (httpRespond != null && httpRespond.isSuccess()) {
            return result;
        } else {
            if (httpRespond != null && httpRespond.getResultCode() == 1025002){//该错误码也视为成功
                return result;
            }else{
                return false;
            }
        }
    }

    /**
     * Returns null only when paging is null. Otherwise it always returns a wrapper, whose dataList
     * stays empty when the request or parse fails.
     */
    public static com.dalneno.corelib.net.response.ServerResponse<Long> fetchUserResIds(Context context,
                                                                 PageInfo paging ,
                                                                 String userId) {
        if (paging == null) {
            return null;
        }
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Converts the 1-based page into an inclusive index range. For example, pageIndex 2
            // with pageSize 20 gives idxbegin 20 and idxend 39, and page 1 gives 0 to 19.
            jsonObject.put("idxbegin", (paging.pageIndex-1)*paging.pageSize);
            jsonObject.put("idxend", paging.pageIndex*paging.pageSize-1);
            jsonObject.put("uid", userId);

            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addCommonParams(params, content);

        HttpPostTask task = new HttpPostTask("http://api.service.example/action/businessaction/" + 1074);
        HttpResult httpRespond = task.execute(params, content);

        com.dalneno.corelib.net.response.ServerResponse<Long> followerFeedPager =
                new com.dalneno.corelib.net.response.ServerResponse<Long>();

        // When execute returns null, the wrapper is returned as constructed, without setResponse
        // being called.
        if (httpRespond != null) {
            followerFeedPager.setResponse(httpRespond);
            if (followerFeedPager.getStatus().isSuccess()) {
                String respJson = followerFeedPager.getStatus().getBody();
                try {
                    JSONObject jsonObj = new JSONObject(respJson);

                    // recordCount is written into the caller's PageInfo before the list is read.
                    // It therefore keeps the new total even if a later item fails to parse.
                    paging.recordCount = jsonObj.optInt("count");

                    JSONArray jsonArray = jsonObj.optJSONArray("list");

                    // An exception from any item, such as a missing resid, is caught below. Ids
                    // added before the failure stay in dataList.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        long resId = obj.getLong("resid");

                        followerFeedPager.dataList.add(resId);
                    }
                    // pageIndex advances only after every item has parsed. A page that fails is
                    // therefore requested again on the next call with the same PageInfo.
                    paging.pageIndex++;
                    followerFeedPager.setPageInfo(paging);

                } catch (Exception e) {
                    // Replaces the result code with 8800 when the body cannot be parsed; every
                    // parser in this class uses the same code.
                    followerFeedPager.getStatus().setResultCode(8800);
                    e.printStackTrace();
                }
            }
        }
        return followerFeedPager;
    }

    public static com.dalneno.corelib.net.response.ServerResponse<DownloadTask> fetchResources(Context context,
                                                                        PageInfo paging) {
        // Sends -1 as the status; fetchResourcesByStatus sends the caller's value instead.
        return requestResourcePage(context, paging, -1);
    }

    public static com.dalneno.corelib.net.response.ServerResponse<DownloadTask> fetchResourcesByStatus(Context context,
                                                                        PageInfo paging, int resStatus) {
        return requestResourcePage(context, paging, resStatus);
    }

    /**
     * paging must not be null, because its fields are read while the body is built.
     */
    private static com.dalneno.corelib.net.response.ServerResponse<DownloadTask> requestResourcePage(Context context,
                                                                              PageInfo paging,
                                                                              int resStatus) {
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // themeaction bodies use capitalized keys such as ResStatus and PageIndex, unlike the
            // lowercase keys of the businessaction calls.
            jsonObject.put("ResStatus", resStatus);
            jsonObject.put("PageIndex", paging.pageIndex);
            jsonObject.put("PageSize", paging.pageSize);

            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addSessionParams(params, content);

        HttpPostTask task = new HttpPostTask("http://theme.service.example/action.ashx/themeaction/" + 4074);
        task.setRetryHandler(new RetryHandler());
        HttpResult httpRespond = task.execute(params, content);

        com.dalneno.corelib.net.response.ServerResponse<DownloadTask> pager =
                new com.dalneno.corelib.net.response.ServerResponse<DownloadTask>();

        if (httpRespond != null) {
            pager.setResponse(httpRespond);
            if (pager.getStatus().isSuccess()) {
                String respJson = pager.getStatus().getBody();
                try {
                    JSONObject jsonObj = new JSONObject(respJson);

                    // The field names here are RecordCount and ResList, not the count and list
                    // read by fetchUserResIds.
                    paging.recordCount = jsonObj.optInt("RecordCount");
                    JSONArray jsonArray = jsonObj.optJSONArray("ResList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        DownloadTask item = ResourceParser.parseResource(obj,
                                AppConfig.sourceType);

                        // Every item gets the logged-in user's id, face icon, nickname and sex,
                        // whatever the response holds for those fields.
                        item.userId = SessionHelper.getUserId(context);
                        item.userIconUrl = AppBridge.getLoginUserFaceIcon();
                        item.publisherName = AppBridge.getLoginUserNickName();
                        item.sex = AppBridge.getLoginUserSex();

                        pager.dataList.add(item);
                    }
                    // As in fetchUserResIds, pageIndex moves only after a fully parsed page.
                    paging.pageIndex++;
                    pager.setPageInfo(paging);
                } catch (Exception e) {
                    pager.getStatus().setResultCode(8800);
                    e.printStackTrace();
                }
            }
        }
        return pager;
    }

    public static com.dalneno.corelib.net.response.ServerResponse<DownloadTask> fetchAuthorResources(Context context,
                                 String uid,
                                 PageInfo paging) {
        // Passes null for uids, so only AuthorUid is sent.
        return fetchAuthorResourcesByUids(context, uid, null, paging);
    }

    public static com.dalneno.corelib.net.response.ServerResponse<DownloadTask> fetchAuthorResourcesByUids(Context context,
                                                                        String uid, String uids,
                                                                        PageInfo paging) {
        // Returns null when both are empty. If both are given, uid wins and uids is not sent.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(uids)) {
            return null;
        }
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(uid)) {
                jsonObject.put("AuthorUid", uid);
            } else if (!TextUtils.isEmpty(uids)) {
                jsonObject.put("AuthorUids", uids);
            }

            // paging is read here, so it must be non-null once an id has been given.
            jsonObject.put("PageIndex", paging.pageIndex);
            jsonObject.put("PageSize", paging.pageSize);

            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addSessionParams(params, content);

        HttpPostTask task = new HttpPostTask("http://theme.service.example/action.ashx/themeaction/" + 4075);
        HttpResult httpRespond = task.execute(params, content);

        com.dalneno.corelib.net.response.ServerResponse<DownloadTask> pager =
                new com.dalneno.corelib.net.response.ServerResponse<DownloadTask>();

        if (httpRespond != null) {
            pager.setResponse(httpRespond);
            if (pager.getStatus().isSuccess()) {
                String respJson = pager.getStatus().getBody();
                try {
                    JSONObject jsonObj = new JSONObject(respJson);

                    paging.recordCount = jsonObj.optInt("RecordCount");
                    JSONArray jsonArray = jsonObj.optJSONArray("ResList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        DownloadTask resTask = ResourceParser.parseResource(obj,
                                AppConfig.sourceType);
                        // Only the face icon is read from each item on top of what ResourceParser
                        // fills. Unlike requestResourcePage, no publisher fields come from the
                        // session.
                        resTask.userIconUrl = obj.optString("FaceIcon");

                        pager.dataList.add(resTask);
                    }
                    paging.pageIndex++;
                    pager.setPageInfo(paging);
                } catch (Exception e) {
                    pager.getStatus().setResultCode(8800);
                    e.printStackTrace();
                }
            }
        }
        return pager;
    }

    /**
     * 上架资源
     * @param context 上下文
     * @param resId 资源id
     * @return 是否成功
     */
    public static boolean setResourceOnline(Context context,String resId){
        return postResourceStatus(context,resId,1);
    }

    /**
     * 下架资源
     * @param context 上下文
     * @param resId 资源id
     * @return 是否成功
     */
    public static boolean setResourceOffline(Context context,String resId){
        return postResourceStatus(context,resId,6);
    }

    /**
     * 重置资源状态
     * @param context 上下文
     * @param resId 资源id
     * @return 是否成功
     */
    public static boolean resetResourceStatus(Context context,String resId){
        return postResourceStatus(context,resId,-1);
    }

    /**
     * Posts ResId and ResStatus. The three public wrappers pass 1, 6 and -1 respectively.
     */
    private static boolean postResourceStatus(Context context,String resId,int status){
        if (TextUtils.isEmpty(resId)) {
            return false;
        }
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ResId", resId);
            jsonObject.put("ResStatus", status);

            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addSessionParams(params, content);

        HttpPostTask task = new HttpPostTask("http://theme.service.example/action.ashx/themeaction/" + 4077);
        task.setRetryHandler(new RetryHandler());
        HttpResult httpRespond = task.execute(params, content);

        // The wrapper is used only to read the server status through setResponse; its dataList is
        // never filled.
        com.dalneno.corelib.net.response.ServerResponse<DownloadTask> pager =
                new com.dalneno.corelib.net.response.ServerResponse<DownloadTask>();

        if (httpRespond != null) {
            pager.setResponse(httpRespond);
            if (pager.getStatus().isSuccess()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 粉丝关注状态，包含点赞、评论数
     * @param context 上下文
     * @param resId 资源id，为0时不传
     * @param uid 用户ID
     * @param getCount 是否获取关注数、粉丝数
     * @return 关注状态
     */
    public static com.dalneno.corelib.net.http.ApiValue<FollowState> fetchFollowState(Context context, long resId,
                                                                              long uid, boolean getCount) {
        // uid 0 returns null without a request. resId 0 is accepted and simply leaves resid out of
        // the body.
        if (uid == 0) {
            return null;
        }

        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("myuid", SessionHelper.getUserId(context));
            jsonObject.put("uid", uid);
            if(resId != 0)
                jsonObject.put("resid", resId);
            // getcount 0 is sent only when counts are not wanted. When they are wanted, the field
            // is omitted entirely.
            if (!getCount) {
                jsonObject.put("getcount", 0);
            }

            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addCommonParams(params, content);

        HttpPostTask task = new HttpPostTask("http://api.service.example/action/businessaction/" + 1077);
        task.setRetryHandler(new RetryHandler());
        HttpResult httpRespond = task.execute(params, content);

        com.dalneno.corelib.net.http.ApiValue<FollowState> followerState =
                new com.dalneno.corelib.net.http.ApiValue<FollowState>();

        if (httpRespond != null) {
            followerState.setResponse(httpRespond);
            // Only a success status is parsed. Otherwise data is not assigned and the caller must
            // read the status.
            if (followerState.getStatus().isSuccess()) {
                String respJson = followerState.getStatus().getBody();
                try {
                    JSONObject jsonObj = new JSONObject(respJson);

                    FollowState item = new FollowState();

                    item.followedCount = jsonObj.optInt("followed");
                    item.followingCount = jsonObj.optInt("following");
                    item.hasFollow = jsonObj.optInt("hasfollow");
                    // Both hasfollow 1 and 2 set isFollowed; any other value leaves it at its
                    // default.
                    if (item.hasFollow == 1 || item.hasFollow == 2) {
                        item.isFollowed = true;
                    }
                    // optInt with a default keeps missing fields at 0 instead of throwing. Each
                    // boolean flag is true only for exactly 1, so a value of 2 reads as false.
                    item.commentLimit = jsonObj.optInt("commentlimit", 0);
                    item.hasUpvote = jsonObj.optInt("hasupvote", 0) == 1;
                    item.resSubscribed = jsonObj.optInt("residsubscribe",0) == 1;
                    item.uidSubscribed = jsonObj.optInt("uidsubscribe",0) == 1;
                    item.superUser = jsonObj.optInt("issuperuser",0) == 1;
                    item.authUser = jsonObj.optInt("isauthuser",0) == 1;
                    item.goodUser = jsonObj.optInt("isgooduser",0) == 1;

                    // data is assigned only after every field has been read.
                    followerState.data = item;
                } catch (Exception e) {
                    followerState.getStatus().setResultCode(8800);
                    e.printStackTrace();
                }
            }
        }
        return followerState;
    }

    /**
     * 评论相关操作
     * @param poId 动态ID
     * @param commentId 评论ID
     * @param action 动作
     * @return 动作执行结果
     */
    public static boolean postCommentAction(Context context, String poId, String commentId,
                                            int action) {
        // Both ids are required; if either is empty, the method returns false without a request.
        if (TextUtils.isEmpty(poId) || TextUtils.isEmpty(commentId)) {
            return false;
        }
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike the other businessaction posts in this class, no session uid is put in this
            // body.
            jsonObject.put("poid", poId);
            jsonObject.put("commentid", commentId);
            jsonObject.put("action", action);
            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addCommonParams(params, content);

        HttpPostTask task = new HttpPostTask("http://api.service.example/action/businessaction/" + 1082);
        task.setRetryHandler(new RetryHandler());
        HttpResult httpRespond = task.execute(params, content);

        if (httpRespond != null && httpRespond.isSuccess()) {
            return true;
        } else {
            // 1082002 is accepted as success, just as postPoAction accepts 1025002 for its
            // endpoint.
            if (httpRespond != null && httpRespond.getResultCode() == 1082002){//该错误码也视为成功
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Returns null for a null or empty id list. This call takes no PageInfo and sets no page info
     * on the result.
     */
    public static com.dalneno.corelib.net.response.ServerResponse<DownloadTask> fetchResourceDetails(Context context, List<Long> ids){
        if(ids == null || ids.size() == 0){
            return null;
        }
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            StringBuffer buffer = new StringBuffer();
            // Every id is followed by a comma, including the last. For example, ids 5 and 7 give
            // "5,7,".
            for(long id : ids){
                buffer.append(id + ",");
            }
            jsonObject.put("ResIds", buffer.toString());
            jsonObject.put("GetChangeUrl", 1);
            jsonObject.put("GetTopic", 0);
            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addSessionParams(params, content);

        HttpPostTask task = new HttpPostTask("http://theme.service.example/action.ashx/themeaction/" + 4076);
        task.setRetryHandler(new RetryHandler());
        HttpResult httpRespond = task.execute(params, content);

        com.dalneno.corelib.net.response.ServerResponse<DownloadTask> pager =
                new com.dalneno.corelib.net.response.ServerResponse<DownloadTask>();

        if (httpRespond != null) {
            pager.setResponse(httpRespond);
            if (pager.getStatus().isSuccess()) {
                String respJson = pager.getStatus().getBody();
                try {
                    JSONObject jsonObj = new JSONObject(respJson);

                    JSONArray jsonArray = jsonObj.optJSONArray("ResList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        DownloadTask item = ResourceParser.parseResource(obj,
                                AppConfig.sourceType);
                        // Publisher fields come from each response item here, whereas
                        // requestResourcePage fills them from the logged-in user.
                        item.userId = obj.optLong("PandaUid");
                        item.userIconUrl = obj.optString("FaceIcon");
                        item.publisherName = obj.optString("NickName");
                        item.sex = obj.optInt("Sex");
                        item.resStatus = obj.optInt("ResStatus");
                        item.size = obj.optLong("ResSize");
                        item.timeLength = obj.optInt("VideoTimeLength");
                        item.hasAudio = obj.optInt("IsMusic") != 0;
                        item.hotNumber = obj.optString("HotNumber");
                        item.isOriginal = obj.optInt("IsOriginal");

                        // TopicList is optional; an item without it adds no topics.
                        JSONArray topicArray = obj.optJSONArray("TopicList");
                        if(topicArray != null){
                            for(int j = 0; j < topicArray.length(); j++){
                                com.dalneno.corelib.model.Topic topic = new com.dalneno.corelib.model.Topic();
                                JSONObject topicObj = topicArray.getJSONObject(j);
                                topic.topicId = topicObj.optInt("TopicId");
                                topic.topicName = topicObj.optString("TopicName");

                                item.topics.add(topic);
                            }
                        }

                        // Only items with resStatus 1 are returned; others are parsed and then
                        // dropped. dataList can therefore be shorter than ids, or empty on
                        // success.
                        if(item.resStatus == 1) {
                            pager.dataList.add(item);

                        }
                    }
                } catch (Exception e) {
                    pager.getStatus().setResultCode(8800);
                    e.printStackTrace();
                }
            }
        }
        return pager;
    }

    /**
     * 获取资源投稿权重
     * @param starId 用户id
     * @param actionType 行为类型
     * @param resType 资源类型
     * @param resId 资源id
     * @return 权重，失败时为0
     */
    public static int fetchContribPower(Context context, String starId,
                                                 int actionType, int resType, long resId){
        // Every failure returns 0: no response, a non-success status, or an unparsable body. That
        // is the same value as a missing ContribPower field, so callers cannot tell these cases
        // apart from a real weight of 0.
        String content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("StarId", starId);
            jsonObject.put("ActionType", actionType);
            jsonObject.put("ResType", resType);
            jsonObject.put("ResId", resId);

            content = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        CommonParams.addSessionParams(params, content);

        // This is the only socialaction call in this class. It uses session parameters like the
        // themeaction calls.
        HttpPostTask task = new HttpPostTask("http://theme.service.example/action.ashx/socialaction/" + 8004);
        task.setRetryHandler(new RetryHandler());

        HttpResult httpRespond = task.execute(params, content);

        // As in postResourceStatus, the wrapper serves only to read the status and body, and its
        // dataList stays unused.
        com.dalneno.corelib.net.response.ServerResponse<DownloadTask> pager =
                new com.dalneno.corelib.net.response.ServerResponse<DownloadTask>();

        if (httpRespond != null) {
            pager.setResponse(httpRespond);
            if (pager.getStatus().isSuccess()) {
                String respJson = pager.getStatus().getBody();
                try {
                    JSONObject jsonObj = new JSONObject(respJson);
                    // The value is returned from inside the try, so the 8800 code below is set
                    // only when the body is not valid JSON.
                    return jsonObj.optInt("ContribPower",0);
                } catch (Exception e) {
                    pager.getStatus().setResultCode(8800);
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
