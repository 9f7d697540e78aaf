/*
 * Adds alternating row backgrounds to a plain SimpleAdapter, which still binds the maps to the
 * views.
 */
package com.callafen.hetgetij.helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class SpecialAdapter extends SimpleAdapter {
    public SpecialAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The colour is set on every call because super may return a recycled row that still
        // carries another position's colour.
        if(position %2 == 1){
            view.setBackgroundColor(Color.parseColor("#0d1b31"));
        } else {
            view.setBackgroundColor(Color.parseColor("#12244b"));
        }
        return view;
    }

}
