/*
 * Lays out the visible children in a grid of four equal-width columns, filling each row left to
 * right. onMeasure gives each child a quarter of the width, records the tallest child, and sets
 * the group's height to that times the number of rows. onLayout then places the children using
 * that shared row height, so it relies on onMeasure having run first. Gone children are skipped in
 * both passes and take no cell.
 */
package com.solririx.msy.Tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 显示用多子view布局
 */

public class MgridLayout extends ViewGroup {
    /**
     * Column count; both passes divide by it.
     */
    private int divide = 4;
    /**
     * Set in onMeasure and read in onLayout as the height of every row, so shorter children leave
     * a gap below them.
     */
    private int maxChildHeight = 0;
    private int mWidth, mHeight;
    private int dynamicTop = 0;
    private int dynamicLeft = 0;

    public MgridLayout(Context context) {
        this(context, null);
    }

    public MgridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MgridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        //子view位置
        for (int index = 0, layoutnum = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                //布局
                if (layoutnum < divide) {
                    dynamicTop = 0;
                    dynamicLeft = layoutnum * child.getMeasuredWidth();
                } else {
                    if (layoutnum % divide == 0) {
                        dynamicTop = (layoutnum / divide) * maxChildHeight;
                        dynamicLeft = 0;
                    } else {
                        // Example: with 4 columns, the sixth visible child (layoutnum 5) gets top
                        // = 1 * maxChildHeight and left = 1 * child width, the second cell of row
                        // two.
                        dynamicTop = (layoutnum / divide) * maxChildHeight;
                        dynamicLeft = (layoutnum % divide) * child.getMeasuredWidth();
                    }
                }
                child.layout(dynamicLeft, dynamicTop, dynamicLeft + child.getMeasuredWidth(), dynamicTop + child.getMeasuredHeight());
                layoutnum++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //计算宽度和整体高度
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = mWidth / divide;
        // Each child is measured at a quarter of the width, under the parent's width mode and the
        // parent's full height spec.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.getMode(widthMeasureSpec));
        int count = getChildCount();
        int visibleChildCount = 0;
        maxChildHeight = 0;
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                visibleChildCount++;
                measureChild(child, childWidthMeasureSpec, heightMeasureSpec);
                if (maxChildHeight < child.getMeasuredHeight())
                    maxChildHeight = child.getMeasuredHeight();
            }
        }
        // Example: 400 pixels wide with 6 visible children gives 100-pixel columns and 6/4+1 = 2
        // rows, so the height is twice maxChildHeight; 8 children also give 2 rows, and no
        // children give height 0.
        if (visibleChildCount <= divide) {
            setMeasuredDimension(mWidth, maxChildHeight);
        } else {
            if (visibleChildCount % divide == 0) {
                setMeasuredDimension(mWidth, maxChildHeight * (visibleChildCount / divide));
            } else {
                setMeasuredDimension(mWidth, maxChildHeight * (visibleChildCount / divide + 1));
            }
        }
        mHeight = getMeasuredHeight();
    }
}
