/*
 * Stateless view helpers: dp to pixel conversion, screen size from the default display metrics,
 * proportional height and keyboard hiding.
 */
package com.galnebex.date

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * Desc:     View 辅助类
 */

class ViewUtils {
    companion object {
        fun dpToPx(context: Context, dp: Float): Int {
            val displayMetrics = context.resources.displayMetrics
            // Scales by densityDpi over 160 and adds 0.5 to round, e.g. 10 dp at densityDpi 480
            // gives 30.5, so 30.
            return (dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT) + 0.5f).toInt()
        }

        fun getScreenWidth(context: Context): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            return outMetrics.widthPixels
        }

        fun getScreenHeight(context: Context): Int {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            return outMetrics.heightPixels
        }

        fun scaleHeight(targetWidth: Int, bitmap: Bitmap): Int {
            // 计算等比例缩放后的高度
            return bitmap.height * targetWidth / bitmap.width
        }

        fun hideKeyboard(v: View) {
            val inputMethodManager = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (inputMethodManager.isActive) {
                inputMethodManager.hideSoftInputFromWindow(v.applicationWindowToken, 0)
            }
        }
    }
}
