/*
 * Stand-in for PieChart of the MPAndroidChart library (com.github.mikephil.charting), which only
 * JitPack serves and this machine can't reach: a plain View in place of the chart's renderer.
 * The app only looks it up in a layout and calls none of its members.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
