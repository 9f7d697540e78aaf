// Stand-in for MPAndroidChart, which no registry here serves: only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A series of entries with the colour its line is drawn in. */
public class LineDataSet implements ILineDataSet {
    public enum Mode { CUBIC_BEZIER }

    private List<Entry> values;
    private int color = Color.WHITE;
    private boolean highlightEnabled = true;

    /**
     * The label is dropped here; the library keeps it for the legend.
     */
    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public void setValues(List<Entry> values) {
        this.values = values;
    }

    @Override
    public List<Entry> getValues() {
        return values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    /**
     * The width is ignored here, unlike the library, which stores it for the line.
     */
    public void setLineWidth(float lineWidth) {
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }

    // Looks the stand-in does not draw.
    public void setMode(Mode mode) {
    }

    public void setCubicIntensity(float intensity) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setFillAlpha(int alpha) {
    }

    public void setFillColor(int color) {
    }

    public void setDrawCircles(boolean drawCircles) {
    }

    public void setHighLightColor(int color) {
    }

    public void setValueTextColor(int color) {
    }

    public void setValueTextSize(float size) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
