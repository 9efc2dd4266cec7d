package com.galnebex.date

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.File

/**
 * 应用及设备信息.
 */
class AppUtils {
    companion object {
        /** This app's package information, or null when the package manager does not know it. */
        fun getPackageInfo(context: Context): PackageInfo? =
                try {
                    context.packageManager.getPackageInfo(context.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }

        /** Maker, device and screen size, e.g. "Google sailfish 1080x1920". */
        fun getDeviceInfo(context: Context): String {
            val metrics = context.resources.displayMetrics
            return "${Build.MANUFACTURER} ${Build.DEVICE} ${metrics.widthPixels}x${metrics.heightPixels}"
        }

        /** Asks the camera app for a photo, written to [file] (its folder is made when missing). */
        fun cameraIntent(file: File): Intent {
            file.parentFile?.mkdirs()
            return Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        }

        /** Asks the gallery for one image. */
        fun albumIntent(): Intent =
                Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")

        /**
         * Starts the system crop of [uri] to a [width] x [height] image; its result comes back
         * to [activity] with request code 104. Returns where the cropped image is written.
         */
        fun cropImage(activity: Activity, uri: Uri, width: Int, height: Int): Uri? {
            val output = Uri.fromFile(File(activity.externalCacheDir ?: activity.cacheDir, "avatar_${System.currentTimeMillis()}.jpg"))
            val intent = Intent("com.android.camera.action.CROP")
                    .setDataAndType(uri, "image/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra("crop", "true")
                    .putExtra("aspectX", width)
                    .putExtra("aspectY", height)
                    .putExtra("outputX", width)
                    .putExtra("outputY", height)
                    .putExtra("scale", true)
                    .putExtra("return-data", false)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            activity.startActivityForResult(intent, 104)
            return output
        }
    }
}
