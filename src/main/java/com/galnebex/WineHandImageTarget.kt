/*
 * Glide target that sets the ImageView's height from the screen width and the loaded bitmap
 * through ViewUtils.scaleHeight, then shows the bitmap.
 */
package com.galnebex

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.galnebex.date.ViewUtils
import com.galnebex.module.AppState

class WineHandImageTarget(private val view: ImageView?) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {

        val layoutParams = view?.layoutParams

        layoutParams?.height = ViewUtils.scaleHeight(AppState.screenWidth, resource)

        // Assigning layoutParams again requests a new layout, so the new height takes effect.
        view?.layoutParams = layoutParams
        view?.setImageBitmap(resource)

    }
}
