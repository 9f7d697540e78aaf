// Stand-in for MPAndroidChart, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Axis settings. The stand-in keeps the label formatter; the other looks are not drawn. */
public class AxisBase {
    private IAxisValueFormatter valueFormatter;
    private boolean enabled = true;

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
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
