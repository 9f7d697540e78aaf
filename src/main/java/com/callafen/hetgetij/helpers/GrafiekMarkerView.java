/*
 * Shows the y value of the highlighted chart entry as whole centimetres in the marker's text view,
 * which the layout given to the constructor must contain under the id marker_tekst.
 */
package com.callafen.hetgetij.helpers;

import android.content.Context;
import android.widget.TextView;

import com.callafen.hetgetij.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Locale;

/**
 * Marker of the forecast chart: shows the water level of the tapped point in centimetres.
 */
public class GrafiekMarkerView extends MarkerView {

    private final TextView tekst;

    public GrafiekMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tekst = findViewById(R.id.marker_tekst);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Rounds with the device locale, so 123.6 becomes '124 cm'; the text is set before the
        // base call, which measures and lays out the marker, so the new width is used.
        tekst.setText(String.format(Locale.getDefault(), "%.0f cm", e.getY()));
        super.refreshContent(e, highlight);
    }
}
