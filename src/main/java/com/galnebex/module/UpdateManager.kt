/*
 * Checks a server-side Version against the installed app and carries an update through:
 * checkUpdate fetches the version, buildUpdateDialog asks the user, downloadApk streams the
 * archive to external storage on a background thread, and installApk hands it to the system
 * installer. Progress goes back to the main thread, where the default progress listener moves the
 * dialog and installs at 100. An archive is reused or installed only when it is signed like the
 * installed app.
 */
package com.galnebex.module

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import com.galnebex.R
import com.galnebex.bean.Version
import com.galnebex.controls.CustomEmptyView
import com.galnebex.date.AppUtils
import org.jetbrains.anko.AlertDialogBuilder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

class UpdateManager(ctx: Context) {

  /**
   * Held weakly so the manager does not keep the context alive; each use reads it again and skips
   * work once it is gone.
   */
  private val activityRef = WeakReference(ctx)
  private val apkName = "galnebex.apk"

  private lateinit var version: Version
  /**
   * Assigned only in the update dialog's OK handler; the default progress listener and the
   * downloading branch of checkUpdate read it, so both rely on a download started from there.
   */
  private lateinit var progressDialog: ProgressDialog
  /**
   * True from the start of a download until it completes, fails or its archive is rejected; while
   * set, checkUpdate reshows the progress dialog instead of prompting again.
   */
  private var downloading = false

  interface UpdateListener {
    fun onConfirm()

    fun onCancel()

    fun onFailure()
  }

  interface ProgressListener {
    fun onProgress(bytesRead: Int, progress: Int)
  }

  private val emptyView by lazy { CustomEmptyView(activityRef.get()!!) }

  private var listener: UpdateListener? = null
  private var progressListener: ProgressListener? = null

  /**
   * The default listener is what clears downloading and installs at 100; one set through
   * setOnProgressListener replaces it entirely.
   */
  init {
    progressListener = object : ProgressListener {
      override fun onProgress(bytesRead: Int, progress: Int) {
        progressDialog.progress = progress
        if (progress == 100) {
          downloading = false
          progressDialog.dismiss()
          installApk()
        }
      }
    }
  }

  /**
   * Only a strictly higher server versionCode prompts: server 12 against installed 11 shows the
   * dialog, while 11 or missing package info does nothing. Errors only hide the spinner and report
   * onFailure.
   */
  fun checkUpdate() {
    object : SubscriberListener<Version> {
      override fun onStart() {
        emptyView.showSmallProgress()
      }

      override fun onNext(t: Version) {
        emptyView.hideSmallProgress()
        version = t
        activityRef.get()?.apply {
          val currentVersion = AppUtils.getPackageInfo(this)?.versionCode
          if (currentVersion != null && version.versioncode > currentVersion) {
            if (downloading) {
              progressDialog.show()
              return
            }
            buildUpdateDialog()
          }
        }
      }

      override fun onError(e: Throwable) {
        emptyView.hideSmallProgress()
        listener?.onFailure()
      }

    }.let {
      GalnebexRepository.getVersion(SubscriberWrapper(it))
    }
  }

  /**
   * Version code of the archive left at the storage root, or null when the context is gone, no
   * PackageManager exists, or the archive fails the signature check.
   */
  private fun readDownloadedApkVersion(): Int? {
    return activityRef.get()?.let {
      val pm = it.packageManager
      if (pm != null) {
        val filePath = Environment.getExternalStorageDirectory().toString() + "/" + apkName
        if (!isSignedLikeInstalledApp(it, File(filePath))) {
          return null
        }
        val info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES)
        return info?.versionCode
      }
      return null
    }
  }

  private fun buildUpdateDialog() {
    activityRef.get()?.apply {

      val dialog = AlertDialogBuilder(this)
      // title
      dialog.title(getString(R.string.update_online))
      // message
      dialog.message(getString(R.string.found_new_version) + " : " + version.version + "\n" + version.description)
      // positive button
      dialog.okButton {

        val downloadedVersionCode = readDownloadedApkVersion()
        // A verified archive with the same code is installed without downloading: file 12 with
        // server 12 installs at once, while file 11 or no file downloads again and overwrites it.
        if (downloadedVersionCode == null || downloadedVersionCode != version.versioncode) {
          progressDialog = ProgressDialog(this@apply).apply {
            setTitle(getString(R.string.downloading))
            setMessage(getString(R.string.waiting))
            isIndeterminate = false
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCanceledOnTouchOutside(false)
            show()
          }

          downloadApk(version.url)
          dialog.dismiss()
        } else {
          installApk()
          dialog.dismiss()
        }


      }
      // negative button
      dialog.cancelButton {
        listener?.onCancel()
        dialog.dismiss()
      }
      // show
      dialog.show()
    }
  }


  /**
   * Runs on an Anko background thread; only an HTTP 200 is streamed, and other codes and
   * exceptions clear downloading and report onFailure on the main thread.
   */
  fun downloadApk(url: String?) {
    downloading = true
    doAsync {
      try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.requestMethod = "GET"
        connection.connect()

        val responseCode = connection.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) {
          val inStream = connection.inputStream
          if (inStream != null) {
            inStream.use {
              //得到文件的大小
              val length = connection.contentLength
              val fos = FileOutputStream(File(Environment.getExternalStorageDirectory(), apkName))
              fos.use {
                //每次读取1028byte
                val buf = ByteArray(1024 + 4)
                // Bytes written so far, the numerator of the percentage.
                var count = 0
                var ch = inStream.read(buf)
                while (ch != -1) {
                  fos.write(buf, 0, ch)
                  count += ch
                  ch = inStream.read(buf)
                  // Truncates, e.g. 512000 of 1024000 bytes gives 50; 100 once the stream has ended,
                  // also when the server sent no content length (-1), which shows 0 until then.
                  val progress = if (ch == -1) 100 else if (length > 0) (count.toDouble() / length * 100).toInt() else 0
                  // Handed to the main thread after the next read, so bytesRead is -1 on the final
                  // call.
                  val bytesRead = ch
                  uiThread { progressListener?.onProgress(bytesRead, progress) }
                }
              }
            }
          }

        } else {
          downloading = false
          uiThread { listener?.onFailure() }
          println(" NetWork Exception ")
        }
      } catch (e: Exception) {
        downloading = false

        uiThread { listener?.onFailure() }
        e.printStackTrace()
      }
    }
  }

  /**
   * True only when the archive parses, has the app's own package name and carries a non-empty
   * signature set equal to the installed one, order ignored; any exception yields false.
   */
  private fun isSignedLikeInstalledApp(ctx: Context, file: File): Boolean {
    return try {
      val pm = ctx.packageManager ?: return false
      val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
      if (archive.packageName != ctx.packageName) return false
      val installed = pm.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
      val archiveSigs = archive.signatures
      val installedSigs = installed.signatures
      archiveSigs != null && archiveSigs.isNotEmpty() &&
          installedSigs != null && installedSigs.isNotEmpty() &&
          archiveSigs.toSet() == installedSigs.toSet()
    } catch (e: Exception) {
      false
    }
  }

  /**
   * Rechecks the file at install time; a rejected file is deleted and reported as a failure before
   * any installer starts.
   */
  private fun installApk() {

    val apkFile = File(Environment.getExternalStorageDirectory(), apkName)
    val ctx = activityRef.get()
    if (ctx != null && !isSignedLikeInstalledApp(ctx, apkFile)) {
      apkFile.delete()
      downloading = false
      listener?.onFailure()
      return
    }
    val intent = Intent()
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.action = Intent.ACTION_VIEW
    intent.setDataAndType(Uri.fromFile(apkFile),
        "application/vnd.android.package-archive")
    activityRef.get()?.startActivity(intent)
    listener?.onConfirm()
  }

  fun setOnUpdateListener(listener: UpdateListener) {
    this.listener = listener
  }

  fun setOnProgressListener(listener: ProgressListener) {
    this.progressListener = listener
  }


}
