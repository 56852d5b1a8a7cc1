/*
 * RecyclerView adapter base that creates BaseRecyclerViewHolder instances and forwards item
 * clicks, long clicks, touches, hovers and clicks on chosen child views to listeners held by the
 * adapter. Without overriding, every position has view type 0 and every view type uses the single
 * layout id passed as defaultViewType. Subclasses fill holders by overriding onBindItem.
 */
package com.dalneno.corelib.rv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Read when each holder is created, so it must be set before holders are built; holders made
     * while it is true get no listeners.
     */
    protected boolean suppressListeners = false;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private View.OnTouchListener itemTouchListener;
    private View.OnHoverListener itemHoverListener;
    private int defaultViewType = 0;
    protected Context context;
    private ViewTypeProvider viewTypeProvider;

    public BaseRecyclerAdapter(Context context, int defaultViewType) {
        super();
        this.context = context;
        this.defaultViewType = defaultViewType;
        // layoutOf returns the field, so the second constructor argument is a layout resource id
        // rather than a view type.
        this.viewTypeProvider = new ViewTypeProvider() {
            @Override
            public int layoutOf(int viewType) {
                return BaseRecyclerAdapter.this.defaultViewType;
            }

            @Override
            public int viewTypeOf(int position) {
                return 0;
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must be a BaseRecyclerViewHolder, which createHolder guarantees; any other
        // holder fails this cast.
        bindItem((BaseRecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createHolder(group, viewType);
    }

    public BaseRecyclerViewHolder createHolder(final ViewGroup group, int viewType) {
        // showsFooter() decides whether the layout is inflated against the parent; with the
        // default false, it is inflated without a parent.
        final BaseRecyclerViewHolder vh = BaseRecyclerViewHolder.createInGroup(context, group, showsFooter(), viewType, viewTypeProvider.layoutOf(viewType));
        if (!suppressListeners) {
            // The wrappers read the listener fields at event time, so setItemClickListener and
            // setItemLongClickListener also take effect for holders that already exist.
            vh.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read at click time, not bind time, so it follows item
                        // moves; the last argument is the clicked view's id.
                        itemClickListener.onItemClick(group, v, vh.getAdapterPosition(), v.getId());
                    }
                }
            });
            vh.setLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        return itemLongClickListener.onItemLongClick(group, v, vh.getAdapterPosition(), v.getId());
                    } else {
                        // Without a listener the long press is left unconsumed.
                        return false;
                    }
                }
            });
            vh.setTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (itemTouchListener != null) {
                        return itemTouchListener.onTouch(v, event);
                    }
                    // Touch and hover events likewise stay unconsumed when no listener is set.
                    return false;
                }
            });
            vh.setHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    if (itemHoverListener != null) {
                        return itemHoverListener.onHover(v, event);
                    }
                    return false;
                }
            });

            //setup complex list item listeners
            SparseArray<ItemClickListener> listeners = keyedClickListeners;
            if (listeners != null && listeners.size() > 0) {
                int size = listeners.size();
                for(int i = 0; i < size; ++i) {
                    final ItemClickListener l = listeners.valueAt(i);
                    int key = listeners.keyAt(i);
                    if (l != null) {
                        vh.setChildClickListener(key, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                l.onItemClick(group, v, vh.getAdapterPosition(), v.getId());
                            }
                        });
                    }
                }
            }
        }
        return vh;
    }

    public void bindItem(BaseRecyclerViewHolder vh, int position) {
        onBindItem(vh, position);
    }

    protected void onBindItem(BaseRecyclerViewHolder vh, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        if (viewTypeProvider != null) {
            return viewTypeProvider.viewTypeOf(position);
        }
        return super.getItemViewType(position);
    }

    /**
     * Maps a child view id to the listener for clicks on that child.
     */
    private SparseArray<ItemClickListener> keyedClickListeners = new SparseArray<>();

    public void setItemClickListener(ItemClickListener l) {
        this.itemClickListener = l;
    }

    public void setItemLongClickListener(ItemLongClickListener l) {
        this.itemLongClickListener = l;
    }

    /**
     * Replaces any listener already set for the same child id.
     */
    public void setKeyedClickListener(int childId, ItemClickListener l) {
        keyedClickListeners.put(childId, l);
    }

    /**
     * Subclasses return true to inflate item layouts with the RecyclerView as parent.
     */
    public boolean showsFooter() {
        return false;
    }

    /**
     * Maps positions to view types and view types to layout resource ids.
     */
    public interface ViewTypeProvider {
        int viewTypeOf(int position);
        int layoutOf(int viewType);
    }
}
