/*
 * Shows a list of comment strings as a list that seems to have no end. getCount reports
 * Integer.MAX_VALUE, and every position wraps modulo the list size, so the comments repeat in a
 * cycle. getView recycles rows through a tag holder. A string in the form "name:::text" is drawn
 * with the name in the title colour and the text in white. The list must not be empty, because the
 * modulo by a size of 0 throws ArithmeticException.
 */
package com.dalneno.videopaper.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalneno.videopaper.sdk.R;

import java.util.List;

public class HotCommentAdapter extends BaseAdapter {
    /**
     * Holds whichever row holder the latest getView call created or took from the row's tag. It is
     * overwritten on every call.
     */
    private CommentViewHolder holder;
    private List<String> comments;
    private Context context;

    public HotCommentAdapter(Context context, List<String> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public Object getItem(int position) {
        // Wraps the position onto the real list. With 3 comments, position 7 maps to index 1.
        return comments.get(position % comments.size());
    }

    @Override
    public long getItemId(int position) {
        return position % comments.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_detail_comment, null);
            holder = new CommentViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.video_detail_item);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        // The modulo mapping matches getItem. With 3 comments, position 7 maps to index 1.
        String str = comments.get(position % comments.size());
        String[] strs = str.split(":::");
        // Only a string with exactly one ":::" separator is coloured. For example, "Ann:::hi"
        // becomes "Ann: hi", with "Ann: " in the title colour and "hi" in white. A string with no
        // separator, or with more than one, is shown unchanged.
        if (strs.length == 2) {
            strs[0] = strs[0] + ": ";
            SpannableString sp = new SpannableString(strs[0] + strs[1]);
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.common_title_light));
            sp.setSpan(span, 0, strs[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span = new ForegroundColorSpan(context.getResources().getColor(R.color.white));
            sp.setSpan(span, strs[0].length(), strs[0].length() + strs[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.textView.setText(sp);
        } else {
            holder.textView.setText(str);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // Makes the list look endless, which is why every position is wrapped.
        return Integer.MAX_VALUE;
    }

    class CommentViewHolder {
        TextView textView;
    }
}
