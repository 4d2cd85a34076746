/*
 * Lays out its visible children as an evenly spaced grid of equal cells, picking the column count
 * whose horizontal and vertical gaps come closest to equal. onMeasure stores the largest child
 * width and height in two fields and measures each visible child to exactly that size. onLayout
 * then reads those fields to choose columns and rows and places children in row-major order,
 * skipping GONE ones.
 */
package com.alvaren.sofsis.booking;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DashboardLayout extends ViewGroup {

    /**
     * Written by onMeasure and read by onLayout, so layout relies on a measure pass having run
     * first.
     */
    private int maxChildWidth = 0;
    private int maxChildHeight = 0;

    public DashboardLayout(Context context) {
        super(context, null);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        final int width = right - left;
        final int height = bottom - top;

        final int count = getChildCount();
        int visibleCount = 0;

        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != GONE)
                visibleCount++;
        }

        if (visibleCount == 0)
            return;

        int cols = 1;
        int rows;
        int hSpace;
        int vSpace;
        int bestSpaceDiff = Integer.MAX_VALUE;
        int spaceDiff;

        // add columns until horizontal and vertical spacing stop getting closer
        while (true) {
            // Example with 4 visible 100x100 children in a 400x400 view: 1 column gives rows 4,
            // hSpace 150, vSpace 0, diff 150. 2 columns give 2 rows with gaps 66 and 66, diff 0. 3
            // columns give 2 rows, hSpace 25, vSpace 66, diff 41, which the 6 != 4 penalty raises
            // to 410. Since 410 >= 0, the loop steps back to 2 columns.
            rows = ((visibleCount - 1) / cols) + 1;
            hSpace = (width - maxChildWidth * cols) / (cols + 1);
            vSpace = (height - maxChildHeight * rows) / (rows + 1);
            spaceDiff = Math.abs(vSpace - hSpace);
            // A grid with empty cells has its score multiplied by ten, so layouts that fill every
            // cell are strongly preferred.
            if (rows * cols != visibleCount) {
                spaceDiff *= 10;
            }
            if (spaceDiff >= bestSpaceDiff) {
                // the previous column count was better
                cols--;
                rows = ((visibleCount - 1) / cols) + 1;
                hSpace = (width - maxChildWidth * cols) / (cols + 1);
                vSpace = (height - maxChildHeight * rows) / (rows + 1);
                break;
            }

            // With one row, more columns cannot reduce the row count, so the search stops.
            if (rows == 1)
                break;

            cols++;
            bestSpaceDiff = spaceDiff;
        }

        // Negative gaps, where the children do not fit, are clamped to zero, and cells then shrink
        // to share the space.
        int hSpacing = Math.max(0, hSpace);
        int vSpacing = Math.max(0, vSpace);
        // Continuing the example: (400 - 3 * 66) / 2 gives cells 101 wide.
        int childWidth = (width - (cols + 1) * hSpacing) / cols;
        int childHeight = (height - (rows + 1) * vSpacing) / rows;

        int childNum = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int col = childNum % cols;
            int row = childNum / cols;
            int childLeft = col * childWidth + (col + 1) * hSpacing;
            int childTop = row * childHeight + (row + 1) * vSpacing;

            // With zero spacing, the last column and row extend to this view's own width and
            // height (child.layout takes local coordinates), taking up the division's remainder.
            child.layout(childLeft, childTop,
                    hSpacing == 0 && col == cols - 1 ? width : childLeft + childWidth,
                    vSpacing == 0 && row == rows - 1 ? height : childTop + childHeight);

            childNum++;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxChildWidth = 0;
        maxChildHeight = 0;

        // The first pass bounds each child by the parent's size with AT_MOST, only to find the
        // largest natural size.
        int width = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        int height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.measure(width, height);
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // The second pass forces every visible child to the same size, giving uniform cells.
        width = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY);
        height = MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            child.measure(width, height);
        }

        // The view asks for one largest cell, and resolveSize fits that to the parent's
        // constraints.
        setMeasuredDimension(resolveSize(maxChildWidth, widthMeasureSpec), resolveSize(maxChildHeight, heightMeasureSpec));
    }
}
