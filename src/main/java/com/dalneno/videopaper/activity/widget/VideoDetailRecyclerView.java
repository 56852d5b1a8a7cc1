/*
 * Vertical or horizontal paging list that listens to its own touches to decide the swipe
 * direction. It measures each move from the down point and, when the paging layout manager is in
 * use, changes that manager's orientation and scroll flags to match. A launcher-mode flag and an
 * optional gesture detector are passed in through setDataParam. The events still reach the normal
 * scrolling code afterwards.
 */
package com.dalneno.videopaper.activity.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalneno.corelib.widget.gesture.SwipeGestureDetector;
import com.dalneno.videopaper.activity.view.ViewPagerLayoutManager;

public class VideoDetailRecyclerView extends RecyclerView implements View.OnTouchListener {
    protected float x1 = 0;

    protected float x2 = 0;

    protected float y1 = 0;

    protected float y2 = 0;

    protected boolean directVertical = true;

    protected int changeIndex = 50;
    protected boolean isLauncherMode;
    protected SwipeGestureDetector doubleClickDetector;
    /**
     * The value 10 holds only until init swaps in the device's scaled touch slop.
     */
    float touchSlope = 10;

    public VideoDetailRecyclerView(Context context) {
        this(context, null);
    }

    public VideoDetailRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        // Registers itself, so onTouch runs for each event before RecyclerView's own handling.
        setOnTouchListener(this);
    }

    private void init() {
        touchSlope = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector, when set, sees every event, including ones the direction logic ignores.
        if (doubleClickDetector != null)
            doubleClickDetector.handleTouch(event);
        // The start point is recorded only on down, so each move is measured from where the
        // gesture began, not from the last move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x1 = event.getX();
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            x2 = event.getX();
            y2 = event.getY();
            // Signed: positive when the finger has moved left, that is, x has decreased.
            float distanceX = x1 - x2;
            float distanceY = Math.abs(y1 - y2);
            float disX = Math.abs(x1 - x2);
            // Vertical wins only when strictly larger. A tie goes to the horizontal branch.
            // Example: down at (100,100) and move to (105,130) gives dy 30 and dx 5, so this
            // branch is taken.
            if (distanceY > disX) {
                // Past the slop, both modes end with vertical scrolling enabled and vertical
                // orientation. Non-launcher mode also turns horizontal scrolling off first.
                if (distanceY > touchSlope) {
                    Log.e("======", "======top");
                    if (getLayoutManager() instanceof ViewPagerLayoutManager) {
                        if (isLauncherMode)
                            ((ViewPagerLayoutManager) getLayoutManager()).setVerticalScrollEnabled(true);
                        else
                            ((ViewPagerLayoutManager) getLayoutManager()).setHorizontalScrollEnabled(false);
                        ((ViewPagerLayoutManager) getLayoutManager()).setOrientation(ViewPagerLayoutManager.VERTICAL);
                        ((ViewPagerLayoutManager) getLayoutManager()).setVerticalScrollEnabled(true);
                    }
                } else {
                    // A vertical-leaning move still within the slop turns vertical scrolling off.
                    if (getLayoutManager() instanceof ViewPagerLayoutManager)
                        ((ViewPagerLayoutManager) getLayoutManager()).setVerticalScrollEnabled(false);
                }
            } else {
                // Only a leftward move past the slop switches to horizontal orientation. A
                // rightward or short move goes to the else branch and disables horizontal
                // scrolling.
                if (disX > touchSlope && distanceX > 0) {
                    Log.e("======", "======right");
                    if (getLayoutManager() instanceof ViewPagerLayoutManager) {
                        // Horizontal scrolling is enabled only in launcher mode; otherwise the
                        // orientation still changes but horizontal scrolling stays off.
                        if (isLauncherMode)
                            ((ViewPagerLayoutManager) getLayoutManager()).setHorizontalScrollEnabled(true);
                        else
                            ((ViewPagerLayoutManager) getLayoutManager()).setHorizontalScrollEnabled(false);
                        ((ViewPagerLayoutManager) getLayoutManager()).setOrientation(ViewPagerLayoutManager.HORIZONTAL);
                    }
                } else {
                    if (getLayoutManager() instanceof ViewPagerLayoutManager)
                        ((ViewPagerLayoutManager) getLayoutManager()).setHorizontalScrollEnabled(false);
                }
            }
        }
        // Returning false lets RecyclerView's own touch handling run on every event.
        return false;
    }

    /**
     * Passing a null detector turns off event forwarding; the mode flag is read on each move, so
     * it applies at once.
     */
    public void setDataParam(boolean isLauncherMode, SwipeGestureDetector doubleClickDetector) {
        this.isLauncherMode = isLauncherMode;
        this.doubleClickDetector = doubleClickDetector;
    }
}
