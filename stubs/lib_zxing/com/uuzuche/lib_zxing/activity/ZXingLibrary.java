/*
 * Stand-in for lib_zxing's ZXingLibrary (com.uuzuche.lib_zxing.activity), which no registry
 * serves. The library sizes its camera preview from the display here; the stand-in has no camera
 * preview, so there is nothing to set up.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
