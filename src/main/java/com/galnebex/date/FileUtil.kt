package com.galnebex.date

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Desc:     文件辅助类
 */
object FileUtil {

    /**
     * 外部存储根目录, ending with a separator so names can be appended directly.
     */
    fun getExternalStoragePath(): String = Environment.getExternalStorageDirectory().absolutePath + File.separator

    /**
     * Creates the directory and its missing parents; true when it exists afterwards.
     */
    fun createDirectory(path: String): Boolean {
        val directory = File(path)
        return directory.isDirectory || directory.mkdirs()
    }

    /**
     * 是否有可写的 SD 卡
     */
    fun checkSdCard(context: Context): Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * The file path behind a file:// or content:// uri, or null when it has none.
     */
    fun getFilePath(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
        }
        return null
    }
}
