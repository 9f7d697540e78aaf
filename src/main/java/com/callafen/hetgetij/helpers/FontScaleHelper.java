package com.callafen.hetgetij.helpers;

import android.content.Context;

import com.callafen.hetgetij.Globals;

public class FontScaleHelper {
    // Controleert of de systeemtekengrootte groter is dan standaard en bewaart de schaal in Globals
    public static boolean isFontLargerThanDefault(Context context) {
        float fs = context.getResources().getConfiguration().fontScale;
        Globals globalState = (Globals) context.getApplicationContext();
        globalState.fontScale = fs;
        return fs > 1;
    }
}
