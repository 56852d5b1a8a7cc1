/*
 * Binds comment rows in a paged list and loads each page from the server. Binding fills in the
 * avatar, nickname, time and like state, then builds the content text in two passes. The first
 * pass swaps @ markers that hold user ids for @nicknames, and adds a clickable reply prefix when
 * the comment answers another comment. The second pass puts a clickable span on each @nickname in
 * the text as shown. Clicks reach the single ReplyClickListener set by the host.
 */
package com.dalneno.videopaper.activity.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.dalneno.corelib.net.response.ServerResponse;
import com.dalneno.corelib.rv.BaseRecyclerViewHolder;
import com.dalneno.corelib.rv.EnhanceRecyclerAdapter;
import com.dalneno.corelib.util.image.ImageOptions;
import com.dalneno.videopaper.activity.loader.CommentLoaderFactory;
import com.dalneno.videopaper.activity.widget.TagClickableSpan;
import com.dalneno.videopaper.model.Comment;
import com.dalneno.videopaper.sdk.R;

import java.util.Map;

/**
 * 评论列表 adapter
 */
public class CommentAdapter extends EnhanceRecyclerAdapter<Comment> {

    /**
     * Sort order passed to the loader on every page request; it stays null until setSortOrder is
     * called.
     */
    private String sortOrder;

    private Context context;

    public CommentAdapter(Context context, int pageSize) {
        super(context, pageSize, true);
        this.context = context;
    }

    private ReplyClickListener replyListener;

    /**
     * Latest comment id taken from the page info of the most recent successful load.
     */
    private long latestId = 0;

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    protected void onBindItem(BaseRecyclerViewHolder viewHolder, int position) {
        super.onBindItem(viewHolder, position);
        final Comment comment = getItem(position);
        if (comment != null) {
            viewHolder.loadImage(R.id.iv_comment_avator, comment.avatarUrl, ImageOptions.AVATAR);
            viewHolder.setText(R.id.tv_comment_nickname, comment.nickname);
            viewHolder.setText(R.id.tv_comment_timestamp, comment.timesText);
            viewHolder.setText(R.id.tv_comment_upvote, comment.likeCount + "");
            viewHolder.setImageRes(R.id.iv_comment_upvote,
                    comment.isLiked ? R.drawable.praise_press : R.drawable.praise_normal);
            TextView tv_comment = (TextView) viewHolder.findView(R.id.tv_comment_content);
            //回复@标记处理
            String originText = comment.content;
            // Swaps raw ids for display names: with atUsers {"42" -> "Amy"}, content "hi @42"
            // becomes "hi @Amy". The check reads the unchanged content, while replace works on the
            // running result and changes every occurrence.
            if (comment.atUsers != null) {
                for (Map.Entry<String, String> entry : comment.atUsers.entrySet()) {
                    String sign = "@" + entry.getKey();
                    String nickname = "@" + entry.getValue();
                    if (comment.content.contains(sign)) {
                        originText = originText.replace(sign, nickname);
                    }
                }
            }
            //回复操作
            if (comment.replyId > 0) {
                TagClickableSpan redirectSpan = new TagClickableSpan();
                redirectSpan.setSpanTag(comment);
                redirectSpan.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only when the view tag is a Comment, and forwards that comment's
                        // replyId.
                        Object object = v.getTag();
                        if (object instanceof Comment) {
                            Comment replyComment = (Comment) object;
                            if (replyListener != null) {
                                replyListener.onReplyClick(replyComment.replyId);
                            }
                        }
                    }
                });
                String redirectText = context.getResources().
                        getString(R.string.video_detail_comment_reply) + comment.replyNickname + "：";
                viewHolder.setText(R.id.tv_comment_content, redirectText + originText);
                // LinkMovementMethod lets the TextView pass taps on to the span.
                tv_comment.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tv_comment.getText());
                // The span runs from 0 to one before the end of the prefix, so the trailing
                // full-width colon is not clickable; a 6-character prefix gets a span over
                // characters 0 to 4.
                spannableStringBuilder.setSpan(redirectSpan, 0, redirectText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_comment.setText(spannableStringBuilder);
            } else {
                // Rows are recycled, so the movement method left by an earlier reply row is
                // cleared here.
                tv_comment.setMovementMethod(null);
                viewHolder.setText(R.id.tv_comment_content, originText);
            }
            //重新设置@标签
            if(comment.atUsers != null){
                TextView contentView = (TextView) viewHolder.findView(R.id.tv_comment_content);
                String text = contentView.getText().toString();
                for(Map.Entry<String, String> entry : comment.atUsers.entrySet()){
                    String nickname = "@"+entry.getValue();
                    if(text.contains(nickname)){
                        // Only the first occurrence of each nickname gets a span.
                        int index = text.indexOf(nickname);
                        TagClickableSpan redirectSpan = new TagClickableSpan();
                        redirectSpan.setSpanTag(entry.getKey());
                        redirectSpan.setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Forwards the user id stored as the span tag, parsed to a long; a
                                // non-numeric id throws NumberFormatException.
                                Object object = v.getTag();
                                if (object instanceof String) {
                                    String atUserId = (String)object;
                                    if(replyListener != null){
                                        replyListener.onReplyClick(Long.parseLong(atUserId));
                                    }
                                }
                            }
                        });
                        contentView.setMovementMethod(LinkMovementMethod.getInstance());
                        // Building from getText keeps the spans added earlier, so each turn of the
                        // loop adds to the reply span and the earlier @ spans instead of replacing
                        // them.
                        SpannableStringBuilder builder = new SpannableStringBuilder(contentView.getText());
                        builder.setSpan(redirectSpan, index, index + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(builder);
                    }
                }
            }
        }
    }

    @Override
    protected ServerResponse<Comment> loadData(Bundle param) {
        // Without a Bundle no request is made and null is returned.
        if (param == null) {
            return null;
        }
        // The video id is read from the resId key and combined with the inherited page and
        // pageSize plus sortOrder.
        String videoId = param.getString("resId");
        ServerResponse<Comment> commentLoader =
                CommentLoaderFactory.createLoader(videoId, page, pageSize, sortOrder);
        // latestId changes only when the loader returned a response.
        if (commentLoader != null) {
            latestId = commentLoader.getPageInfo().getLatestId();
        }
        return commentLoader;
    }

    public void setReplyListener(ReplyClickListener replyListener) {
        this.replyListener = replyListener;
    }

    /**
     * Receives the id chosen by a span click: either the replied comment's replyId or a parsed @
     * user id.
     */
    public interface ReplyClickListener {
        void onReplyClick(long commentId);
    }
}
