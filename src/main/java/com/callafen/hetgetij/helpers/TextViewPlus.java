/*
 * Applies a font from the app's assets to a TextView. When the view is built from XML, the asset
 * path comes from the first attribute of the TextViewPlus styleable; the one-argument constructor
 * keeps the default typeface.
 */
package com.callafen.hetgetij.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.callafen.hetgetij.R;

public class TextViewPlus extends TextView {

    private static final String TAG = "TextView";

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        // recycle() must come after the font path is read, because the string has to be taken out
        // of the TypedArray first.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        // First attribute of the TextViewPlus styleable holds the font asset path
        String customFont = typedArray.getString(0);
        setCustomFont(context, customFont);
        typedArray.recycle();
    }

    public boolean setCustomFont(Context context, String asset) {
        Typeface typeface;
        // Any exception while loading is logged and turns into false, keeping the current
        // typeface; true means the font was applied.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: "+e.getMessage());
            return false;
        }
        setTypeface(typeface);
        return true;
    }
}
