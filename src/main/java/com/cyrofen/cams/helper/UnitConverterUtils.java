/*
 * Converts dp to pixels using the screen density and rounds to the nearest pixel, so 10 dp at
 * density 2.75 gives 28 px.
 */
package com.cyrofen.cams.helper;

import android.content.Context;

public class UnitConverterUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
