/*
 * Gives every RecyclerView item the same offsets on all four sides. It uses the margins rect when
 * set, and otherwise the grid vertical and horizontal dimension resources. Since each item gets
 * both sides, the gap between neighbours is twice one margin: 8px per side yields 16px between
 * items.
 */
package com.dalneno.corelib.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalneno.videopaper.sdk.R;

public class CustomGridItemDecoration extends RecyclerView.ItemDecoration {
    private Rect margins;
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // When margins is set, all four sides are copied from it, replacing whatever the base
        // getItemOffsets set.
        if (margins != null) {
            outRect.left = margins.left;
            outRect.top = margins.top;
            outRect.right = margins.right;
            outRect.bottom = margins.bottom;
        }else {
            //设置垂直方向的间距
            outRect.bottom = parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_vertical_margin);
            outRect.top = parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_vertical_margin);
            //设置水平方向的间距
            outRect.left = parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_horizon_margin);
            outRect.right = parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_horizon_margin);
        }
    }
}
