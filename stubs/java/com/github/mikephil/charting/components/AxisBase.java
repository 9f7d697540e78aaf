// Stand-in for MPAndroidChart, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Axis settings; the stand-in draws no axes. */
public class AxisBase {
    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setLabelCount(int count) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }
}
