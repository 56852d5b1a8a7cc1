/*
 * Holder that caches child view lookups by id and offers small setters for text, images and
 * listeners. Each factory stores the holder as the item view's tag, so code holding only the view
 * can get the holder back. The factories differ in whether the layout is inflated with a parent.
 */
package com.dalneno.corelib.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    private int viewType;
    private Object tag;

    protected BaseRecyclerViewHolder(View view) {
        super(view);
    }
    public static BaseRecyclerViewHolder wrapView(View view) {
        // The view type stays 0 for wrapped views.
        BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    public static BaseRecyclerViewHolder createDetached(Context context, int viewType, int layoutId) {
        // With no parent, the inflater does not apply the layout parameters on the layout's root.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(view);
        view.setTag(holder);
        holder.viewType = viewType;
        return holder;
    }

    public static BaseRecyclerViewHolder createInGroup(Context context, ViewGroup viewGroup, boolean attach, int viewType, int layoutId) {
        if (!attach) {
            return createDetached(context, viewType, layoutId);
        } else {
            // Inflating against the parent keeps the root's layout parameters, while attachToRoot
            // false leaves adding the view to RecyclerView.
            View view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
            BaseRecyclerViewHolder holder = new BaseRecyclerViewHolder(view);
            view.setTag(holder);
            holder.viewType = viewType;
            return holder;
        }
    }

    public <T extends View> T findView(int id) {
        // Found views are cached per id; a missing id stores null, which reads as a miss, so it is
        // searched again on each call.
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        // Unchecked cast: asking for the wrong view class fails with ClassCastException where the
        // result is assigned.
        return (T)v;
    }

    public void setClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }

    public void setChildClickListener(int id, View.OnClickListener listener) {
        View child = findView(id);
        if (child != null) {
            child.setOnClickListener(listener);
        }
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
    }

    public void setTouchListener(View.OnTouchListener listener) {
        itemView.setOnTouchListener(listener);
    }

    public void setHoverListener(View.OnHoverListener listener) {
        itemView.setOnHoverListener(listener);
    }

    public void setText(int id, CharSequence text) {
        View v = findView(id);
        // Missing views and views of another type are ignored without error.
        if (v instanceof TextView) {
            ((TextView)v).setText(text);
        }
    }

    public void setImageRes(int id, int res) {
        View v = findView(id);
        if (v instanceof ImageView) {
            ((ImageView)v).setImageResource(res);
        }
    }

    public void loadImage(int id, String uri, DisplayImageOptions options) {
        // The id must name an ImageView, or the cast fails.
        ImageView image = findView(id);
        ImageLoader.getInstance().displayImage(uri, image, options);
    }

    public void setTag(Object tag) {
        // Only stores the value in this holder; the item view's own tag keeps pointing at the
        // holder.
        this.tag = tag;
    }
}
