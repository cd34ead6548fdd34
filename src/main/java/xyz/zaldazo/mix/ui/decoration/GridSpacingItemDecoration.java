/*
 * A RecyclerView decoration that sets each cell's offsets from its adapter position. It takes the
 * column as position modulo spanCount and splits spacing so that every column ends up with the
 * same total width.
 */
package xyz.zaldazo.mix.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal spacing (in px) between the cells of a grid of spanCount columns. includeEdge adds it at
 * the left and right edges too; includeVerticalEdge above the first row and below each row.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final boolean includeVerticalEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeVerticalEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.includeVerticalEdge = includeVerticalEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with spanCount 3, spacing 30 and includeEdge: column 0 gets left 30 and right
        // 10, column 1 gets 20 and 20, and column 2 gets 10 and 30. Each gap between cells is
        // therefore 30, and each cell gives up 40.
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // The same example without edges: column 0 gets left 0 and right 20, column 1 gets 10
            // and 10, and column 2 gets 20 and 0, so each gap is still 30 and each cell gives up
            // 20.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        if (includeVerticalEdge) {
            // Space goes above the first row only and below every row, so rows end up spacing
            // apart.
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            // Rows after the first get spacing above them, while the first row's top and the last
            // row's bottom get none.
            outRect.top = position >= spanCount ? spacing : 0;
        }
    }
}
