/*
 * Sends add-comment and delete-comment requests to the comment server on behalf of the logged-in
 * user. Each call builds a JSON body from its arguments plus SessionHelper's user id, signs
 * headers over that exact body with the session id, and posts to a URL from buildCommentUrl with a
 * RetryHandler attached. The HTTP result is wrapped into a response object, and addComment also
 * reads the new comment id from the reply.
 */
package com.video.felink.videopaper.plugin.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.corelib.net.RequestSigner;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.net.http.ApiValue;
import com.dalneno.corelib.net.http.HttpPostTask;
import com.dalneno.corelib.net.http.HttpResult;
import com.video.felink.videopaper.plugin.account.SessionHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 评论相关的接口
 *
 */
public class CommentApi {
    private static final String ACTION_ID_ADD_COMMENT = "1022";//添加评论
    private static final String ACTION_ID_DELETE_COMMENT = "1023";//删除评论
    /**
     * 添加评论
     */
    public static final ApiValue<Long> addComment(Context context, String poid, String content, String remindUids,
                                                  long parentId, long touid) {
        // Stays empty if building the JSON throws, and the request is still signed and sent with
        // that empty body.
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("poid", poid);
            json.put("uid", SessionHelper.getUserId(context));
            json.put("content", content);
            // remindUids goes into the body only when it is non-empty, so null and "" both leave
            // the key out.
            if(!TextUtils.isEmpty(remindUids)) {
                json.put("remindUids", remindUids);
            }
            // Reply fields go in only when both ids are positive; parentId=5 with touid=0 sends
            // the comment as top-level.
            if(parentId > 0 && touid > 0) {
                json.put("parentid", parentId);
                json.put("touid", touid);
            }
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String,String> headers = new HashMap<String,String>();
        // The signer gets the same params string that is posted, so the body must be final before
        // this call.
        RequestSigner.signBusinessRequest(headers, params, SessionHelper.getSessionId());
        HttpPostTask httpPostTask = new HttpPostTask(buildCommentUrl(ACTION_ID_ADD_COMMENT));
        httpPostTask.setRetryHandler(new RetryHandler());
        HttpResult response = httpPostTask.execute(headers, params);
        ApiValue<Long> result = new ApiValue<Long>();
        // On a null response the ApiValue is returned untouched, with data left unset.
        if (response != null) {
            result.setResponse(response);
            String body = response.getBody();
            if(!TextUtils.isEmpty(body)){
                try {
                    JSONObject jsonBody = new JSONObject(body);
                    // optLong gives 0 when "commentid" is absent or not numeric, so 0 means no id
                    // came back.
                    result.data = jsonBody.optLong("commentid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 删除评论
     */
    public static final ServerResponse deleteComment(Context context, String pid, long commentid) {
        String params = "";
        JSONObject json = new JSONObject();
        try {
            json.put("poid", pid);
            json.put("uid", SessionHelper.getUserId(context));
            json.put("commentid", commentid);
            params = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String,String> headers = new HashMap<String,String>();
        RequestSigner.signBusinessRequest(headers, params, SessionHelper.getSessionId());
        HttpPostTask httpPostTask = new HttpPostTask(buildCommentUrl(ACTION_ID_DELETE_COMMENT));
        httpPostTask.setRetryHandler(new RetryHandler());
        HttpResult response = httpPostTask.execute(headers, params);
        // No body parsing here; the caller reads the outcome only from what setResponse stores.
        ServerResponse result = new ServerResponse();
        if (response != null) {
            result.setResponse(response);
        }
        return result;
    }

    /**
     * Picks the https or http base from HttpPostTask.useHttps, then appends the businessaction
     * path and the action id as the last segment.
     */
    public static String buildCommentUrl(String actionId) {
        String url = HttpPostTask.useHttps ? "https://comment-api.example/" : "http://comment-api.example/";
        url += "action/businessaction/";
        url += actionId;
        return url;
    }
}
