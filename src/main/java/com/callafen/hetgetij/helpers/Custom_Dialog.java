/*
 * Dialog subclass whose protected constructor only forwards a context and theme resource id.
 */
package com.callafen.hetgetij.helpers;

import android.app.Dialog;
import android.content.Context;

public class Custom_Dialog extends Dialog   {



    protected Custom_Dialog(Context context, int themeResId) {
        super(context, themeResId);
    }


}
