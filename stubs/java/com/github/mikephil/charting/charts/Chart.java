// Stand-in for MPAndroidChart, which no registry here serves: only what the app calls.
// It keeps the data it is given and draws each data set as a line in its colour, or the no-data
// text when it has none; a tap picks the nearest entry and calls the marker and the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * In this stub, drawing covers only straight lines and the marker, and the lines stretch over the
 * whole view; MPAndroidChart also draws axes, legend and description.
 */
public abstract class Chart extends View {
    public static final int PAINT_INFO = 7;

    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lijnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private LineData data;
    private String noDataText = "";
    private boolean touchEnabled = true;
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;
    private Highlight highlighted;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
        lijnPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Unlike MPAndroidChart, which also returns the description paint for PAINT_DESCRIPTION, this
     * stub gives null for every value but PAINT_INFO.
     */
    public Paint getPaint(int which) {
        return which == PAINT_INFO ? infoPaint : null;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Ignored here, unlike the library, which keeps the coefficient for drag deceleration.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    /**
     * Only redraws: unlike the library, there is no animation over the duration.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** The x range and the y range over every entry: {xMin, xMax, yMin, yMax}. */
    private float[] bereik() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getValues()) {
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b;
    }

    private float schermX(float x, float[] b) {
        return b[1] > b[0] ? (x - b[0]) / (b[1] - b[0]) * getWidth() : getWidth() / 2f;
    }

    private float schermY(float y, float[] b) {
        return b[3] > b[2] ? getHeight() - (y - b[2]) / (b[3] - b[2]) * getHeight() : getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            return;
        }
        float[] b = bereik();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            List<Entry> waarden = set.getValues();
            lijnPaint.setColor(set.getColor());
            for (int j = 1; j < waarden.size(); j++) {
                canvas.drawLine(schermX(waarden.get(j - 1).getX(), b), schermY(waarden.get(j - 1).getY(), b),
                        schermX(waarden.get(j).getX(), b), schermY(waarden.get(j).getY(), b), lijnPaint);
            }
        }
        if (marker != null && highlighted != null) {
            marker.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            canvas.save();
            canvas.translate(schermX(highlighted.getX(), b), schermY(highlighted.getY(), b));
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch picks an entry, by x distance alone, and drags do nothing;
        // unlike the library, tapping the entry already picked does not clear it.
        if (!touchEnabled || event.getAction() != MotionEvent.ACTION_UP) {
            return touchEnabled;
        }
        Highlight dichtstbij = null;
        Entry gekozen = null;
        if (data != null) {
            float[] b = bereik();
            float afstand = Float.MAX_VALUE;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                ILineDataSet set = data.getDataSetByIndex(i);
                if (!set.isHighlightEnabled()) continue;
                for (Entry e : set.getValues()) {
                    float d = Math.abs(schermX(e.getX(), b) - event.getX());
                    if (d < afstand) {
                        afstand = d;
                        gekozen = e;
                        dichtstbij = new Highlight(e.getX(), e.getY(), i);
                    }
                }
            }
        }
        highlighted = dichtstbij;
        if (gekozen == null) {
            if (selectionListener != null) selectionListener.onNothingSelected();
        } else {
            if (marker != null) marker.refreshContent(gekozen, dichtstbij);
            if (selectionListener != null) selectionListener.onValueSelected(gekozen, dichtstbij);
        }
        invalidate();
        return true;
    }
}
