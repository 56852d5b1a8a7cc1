/*
 * Turns a LinearLayoutManager into a one-page-at-a-time pager by attaching a PagerSnapHelper, and
 * reports page events to a ViewStateListener. onAttachedToWindow hooks up the snap helper and a
 * child-attach listener. The scroll overrides store the sign of the last delta.
 * onScrollStateChanged reports the snapped page as selected when a drag begins, and as changed
 * when scrolling settles on a different page. The attach listener reports a reset when a page
 * attaches and leaves one child, and reports a detached page with its direction.
 */
package com.dalneno.videopaper.activity.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewPagerLayoutManager extends LinearLayoutManager {
    private PagerSnapHelper snapHelper;
    private ViewStateListener pageListener;
    private boolean horizontalScrollEnabled = true;
    private boolean verticalScrollEnabled = true;
    private int currentPosition = 0;
    /**
     * The page snapped when the latest drag began. onItemChanged fires only when the settled page
     * differs from it.
     */
    private int lastDraggedPosition = 0;
    private RecyclerView recyclerView;


    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
        initSnapHelper();
    }

    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    public void setHorizontalScrollEnabled(boolean horizontalScrollEnabled) {
        this.horizontalScrollEnabled = horizontalScrollEnabled;
    }

    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);

        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(view);
        }
        this.recyclerView = view;
        // Removing the listener before adding it keeps repeated attaches from registering it
        // twice.
        recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
        recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (snapHelper == null) {
                    return;
                }
                // findSnapView picks the page nearest the snap point, or returns null when nothing
                // is laid out.
                View currentView = snapHelper.findSnapView(this);
                if (currentView == null) {
                    return;
                }

                int position = getPosition(currentView);
                currentPosition = position;

                if (currentPosition != lastDraggedPosition) {
                    if (pageListener != null) {
                        // One child means exactly one page fills the view. With 10 items, settling
                        // on position 9 reports isBottom as true.
                        if (getChildCount() == 1) {
                            boolean isBottom = (position == getItemCount() - 1);
                            pageListener.onItemChanged(position, isBottom);
                        }
                    }
                }
                break;

            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (snapHelper == null) {
                    return;
                }
                View view = snapHelper.findSnapView(this);
                if (view == null) {
                    return;
                }
                int curPosition = getPosition(view);
                // Stores the page as it was before the drag, for comparison when scrolling goes
                // idle.
                lastDraggedPosition = getPosition(view);
                if (pageListener != null) {
                    if (getChildCount() == 1) {
                        boolean isBottom = curPosition == getItemCount() - 1;
                        pageListener.onItemSelected(curPosition, isBottom);
                    }
                }
                break;
        }
    }

    /**
     * Hold the most recent scroll deltas. A positive value moves toward later items.
     */
    private int lastDy;
    private int lastDx;

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastDy = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        lastDx = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (null != pageListener) {
                // Fires whenever an attach leaves a single child, such as the first page on
                // initial layout.
                if (getChildCount() == 1) {
                    pageListener.onPageReset();
                }
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // the scroll direction tells whether the detached page was left forwards or backwards
            int orientation = ViewPagerLayoutManager.this.getOrientation();
            // Horizontal mode reports every detached page. A delta of 0 or more counts as forward,
            // passed as true.
            if (orientation == OrientationHelper.HORIZONTAL) {
                if (lastDx >= 0) {
                    if (pageListener != null)
                        pageListener.onStateChanged(true, ViewPagerLayoutManager.this.getPosition(view));
                } else {
                    if (pageListener != null)
                        pageListener.onStateChanged(false, ViewPagerLayoutManager.this.getPosition(view));
                }
            } else if (orientation == OrientationHelper.VERTICAL) {
                // Vertical mode reports only the detached page that matches the last settled page.
                if (getPosition(view) == currentPosition) {
                    if (lastDy >= 0) {
                        if (pageListener != null)
                            pageListener.onStateChanged(true, ViewPagerLayoutManager.this.getPosition(view));
                    } else {
                        if (pageListener != null)
                            pageListener.onStateChanged(false, ViewPagerLayoutManager.this.getPosition(view));
                    }
                }
            }
        }
    };

    /**
     * init listener
     */
    public void setPageListener(ViewStateListener listener) {
        this.pageListener = listener;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Scrolling needs both the flag and the layout orientation to allow it.
        return horizontalScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return verticalScrollEnabled && super.canScrollVertically();
    }
}
