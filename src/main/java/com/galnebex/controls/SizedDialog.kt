package com.galnebex.controls

import android.app.Dialog
import android.content.Context
import android.view.Gravity

//中间对话框类
class SizedDialog : Dialog {

    companion object {
        // Default dialog size constants
        private const val DEFAULT_WIDTH = 250
        /**
         * These defaults only reach the five-argument constructor, which ignores width and height,
         * so they never affect the dialog size.
         */
        private const val DEFAULT_HEIGHT = 150
    }

    // Constructor with default dimensions
    constructor(context:Context, layoutResId:Int, themeResId:Int):this(context, DEFAULT_WIDTH, DEFAULT_HEIGHT, layoutResId, themeResId)

    // Width is 70% of the screen width; the width and height arguments are not used
    constructor(context: Context, width: Int, height: Int, layoutResId: Int, themeResId: Int) : super(context, themeResId) {
        setContentView(layoutResId)
        window.let { window ->
            val params = window.attributes.apply {
                // For example, a 1080-pixel-wide screen gives 756. The height keeps whatever the
                // window already had.
                this.width = (context.resources.displayMetrics.widthPixels * 0.7).toInt()
                gravity = Gravity.CENTER // Ensure the dialog is centered
            }
            // The changed attributes are assigned back so the window applies the new size and
            // gravity.
            window.attributes = params
        }
    }

    // Constructor with density adjustment
    constructor(context: Context, width: Int, height: Int, layoutResId: Int, themeResId: Int, adjustDensity: Boolean) : super(context, themeResId) {
        setContentView(layoutResId)
        window.let { window ->
            val params = window.attributes.apply {
                if (adjustDensity) {
                    // Scales dp-style values by screen density, e.g. 250 at density 3.0 becomes
                    // 750 pixels. Without the flag the values are taken as raw pixels.
                    this.width = (width * getDensity(context)).toInt()
                    this.height = (height * getDensity(context)).toInt()
                } else {
                    this.width = width
                    this.height = height
                }
                gravity = Gravity.CENTER // Ensure the dialog is centered
            }
            window.attributes = params
        }
    }

    // Constructor with custom gravity
    constructor(context: Context, width: Int, height: Int, layoutResId: Int, themeResId: Int, gravity: Int) : super(context, themeResId) {
        setContentView(layoutResId)
        window.let { window ->
            val params = window.attributes.apply {
                this.width = width
                this.height = height
                // Inside apply, the bare name resolves to the parameter, so this. is needed to set
                // the window's gravity.
                this.gravity = gravity
            }
            window.attributes = params
        }
    }

    // Helper function to get the pixel density of the context
    private fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }
}
