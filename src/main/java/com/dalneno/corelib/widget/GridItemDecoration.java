/*
 * Spaces RecyclerView items using dp margins from setMargins, or dimension resources when none are
 * set. Each item gets half the horizontal gap on each side, so neighbours add up to one full gap.
 * For one- or two-column grids the outer edges are doubled, and the first row gets a top gap equal
 * to the bottom one.
 */
package com.dalneno.corelib.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalneno.corelib.app.AppContextHolder;
import com.dalneno.corelib.util.ScreenUtil;
import com.dalneno.videopaper.sdk.R;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private Rect  margins;

    /**
     * Converted to pixels once using the application context. After this call these margins
     * replace the resource dimensions.
     */
    public void setMargins(int left, int top, int right, int bottom){
        margins = new Rect(
            ScreenUtil.dpToPx(AppContextHolder.getContext(), left),
            ScreenUtil.dpToPx(AppContextHolder.getContext(), top),
            ScreenUtil.dpToPx(AppContextHolder.getContext(),right),
            ScreenUtil.dpToPx(AppContextHolder.getContext(), bottom));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if(margins != null){
            // Only half of each side margin is applied here, because the neighbouring item adds
            // the other half.
            outRect.left = margins.left / 2;
            outRect.right = margins.right / 2;
            outRect.bottom = margins.bottom;
        }else{
            outRect.bottom = parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_vertical_margin);
            outRect.left = parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_horizon_margin) / 2;
            outRect.right = parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_horizon_margin) / 2;
        }

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager layoutManager1 = (GridLayoutManager) layoutManager;
            int spanCount = layoutManager1.getSpanCount();
            int position = layoutManager1.getPosition(view);
            // With 2 columns and a 16 px margin, the left item gets left 16 and right 8, and the
            // right item gets left 8 and right 16. With more than 2 columns the outer edges stay
            // at half.
            if (spanCount == 1) {
                outRect.left *= 2;
                outRect.right *= 2;
            } else if (spanCount == 2) {
                int column = position % spanCount;
                if (column == spanCount - 1) {
                    outRect.right *= 2;
                } else if (column == 0) {
                    outRect.left *= 2;
                }
            }

            // Items at positions below spanCount form the first row, assuming each item spans one
            // column. Only they get a top gap, equal to their bottom. For other layout managers
            // none of this runs and top stays as the superclass set it.
            if (position < spanCount) {
                outRect.top = outRect.bottom;
            } else {
                outRect.top = 0;
            }
        }
    }
}
