/*
 * Cuts the centred square out of the bitmap and paints it through a BitmapShader as a circle onto
 * a square bitmap, taking one from Glide's pool when it has one of that size.
 */
package com.galnebex.controls

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * Glide transformation that crops an image to a circle of the shorter side, centred (avatars).
 */
class CircleTransformation(context: Context) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = Math.min(toTransform.width, toTransform.height)
        val left = (toTransform.width - size) / 2
        // Centre crop: a 300 × 200 image gives size 200, left 50 and top 0; the result ignores
        // outWidth and outHeight.
        val top = (toTransform.height - size) / 2
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
                ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            // The shader is shifted so the crop square's corner lands at 0,0 of the result.
            setLocalMatrix(android.graphics.Matrix().apply { setTranslate(-left.toFloat(), -top.toFloat()) })
        }
        val radius = size / 2f
        Canvas(result).drawCircle(radius, radius, radius, paint)
        return result
    }

    /**
     * Glide uses this id as part of its cache key for transformed images.
     */
    override fun getId(): String = "com.galnebex.controls.CircleTransformation"
}
