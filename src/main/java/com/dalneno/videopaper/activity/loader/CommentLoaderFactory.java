/*
 * Loads one page of a video's comments by posting a signed JSON body to the comment API, and
 * fetches video details by id. createLoader builds the body, signs it into headers with the
 * session id, and sends it through HttpPostTask with a RetryHandler. It then fills the
 * ServerResponse's page info and comment list from the JSON answer. Each path returns a
 * ServerResponse rather than null: empty when no response came, and marked by result code when
 * parsing fails.
 */
package com.dalneno.videopaper.activity.loader;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.model.DownloadTask;
import com.dalneno.corelib.net.RequestSigner;
import com.dalneno.corelib.net.http.HttpPostTask;
import com.dalneno.corelib.net.http.HttpResult;
import com.dalneno.corelib.net.http.PageInfo;
import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.videopaper.model.Comment;
import com.dalneno.videopaper.parser.ResourceParser;
import com.video.felink.videopaper.plugin.account.SessionHelper;
import com.video.felink.videopaper.plugin.api.CommentApi;
import com.video.felink.videopaper.plugin.api.RetryHandler;
import com.video.felink.videopaper.plugin.api.VideoActionApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/** Loads pages of a video's comments, and videos by id, for the comment list and the presenters. */
public class CommentLoaderFactory {

    /** The comment list of a video; the servers answer it beside add (1022) and delete (1023). */
    private static final String ACTION_ID_COMMENT_LIST = "1024";

    /** One page of the video's comments, newest first when sort is "new". Never null. */
    public static ServerResponse<Comment> createLoader(String videoId, int page, int pageSize, String sort) {
        ServerResponse<Comment> result = new ServerResponse<>();
        // Stays "" if building the JSON throws, and the empty body is then still signed and sent.
        String body = "";
        try {
            // For video "42", page 2, size 20, sort "new", this gives
            // {"poid":"42","PageIndex":2,"PageSize":20,"sort":"new"}, with key order left to
            // JSONObject. A null sort is sent as "".
            body = new JSONObject().put("poid", videoId).put("PageIndex", page).put("PageSize", pageSize)
                    .put("sort", sort == null ? "" : sort).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<>();
        // Signs over the exact body string that is sent, so the body must not change after this
        // line.
        RequestSigner.signBusinessRequest(headers, body, SessionHelper.getSessionId());
        HttpPostTask task = new HttpPostTask(CommentApi.buildCommentUrl(ACTION_ID_COMMENT_LIST));
        task.setRetryHandler(new RetryHandler());
        HttpResult response = task.execute(headers, body);
        // No response leaves result with no response set and an empty list.
        if (response == null) {
            return result;
        }
        result.setResponse(response);
        // Only a successful answer with a body is parsed. A failed answer still returns result
        // carrying its response.
        if (response.isSuccess() && !TextUtils.isEmpty(response.getBody())) {
            try {
                JSONObject json = new JSONObject(response.getBody());
                PageInfo pageInfo = result.getPageInfo();
                pageInfo.pageIndex = page;
                pageInfo.pageSize = pageSize;
                pageInfo.recordCount = json.optInt("RecordCount");
                // The server marks a further page with 1. Any other value, or a missing field,
                // means no next page.
                pageInfo.hasNext = json.optInt("HasNext") == 1;
                JSONArray list = json.optJSONArray("CommentList");
                // A missing CommentList leaves the loop without parsing anything, so the list
                // stays empty.
                for (int i = 0; list != null && i < list.length(); i++) {
                    Comment comment = ResourceParser.parseComment(list.optJSONObject(i));
                    // Entries that parse to null are skipped, so dataList can be shorter than the
                    // server's list.
                    if (comment != null) {
                        result.dataList.add(comment);
                        // Overwritten on each comment, so it ends as the id of the last parsed
                        // comment on the page.
                        pageInfo.latestId = comment.commentId;
                    }
                }
            } catch (Exception e) {
                // Sets 8800 on the response already stored in result. Comments parsed before the
                // error stay in dataList.
                response.setResultCode(8800);
                e.printStackTrace();
            }
        }
        return result;
    }

    /** The videos with these ids, with their details. */
    public static ServerResponse<DownloadTask> loadVideos(Context context, int page, int pageSize, List<Long> ids,
                                                          String extra) {
        // A null context falls back to the one held by AppContextHolder. Only the context and ids
        // reach fetchResourceDetails.
        return VideoActionApi.fetchResourceDetails(context == null ? AppContextHolder.getContext() : context, ids);
    }
}
