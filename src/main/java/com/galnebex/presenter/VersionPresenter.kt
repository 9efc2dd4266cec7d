/*
 * Loads version information and checks for updates through GalnebexRepository, reporting results
 * to a VersionCallback view. loadVersion shows loading state and always ends by giving the view a
 * Version. checkVersion runs silently.
 */
package com.galnebex.presenter

import com.galnebex.bean.Message
import com.galnebex.bean.Version
import com.galnebex.callback.VersionView.VersionCallback
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class VersionPresenter(view: VersionCallback) {

    private val view: VersionCallback = view
    private val viewRef = WeakReference(view)

    fun loadVersion() {
        val subscriber = object : SubscriberListener<Version> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onNext(t: Version) {
                viewRef.get()?.hideLoading()
                viewRef.get()?.showVersion(t)
            }

            // A failed lookup still gives the view a Version, built with null, and then calls
            // onNavigateToMain so the flow continues.
            override fun onError(e: Throwable) {
                viewRef.get()?.showVersion(Version(null))
                viewRef.get()?.onNavigateToMain()
            }
        }

        GalnebexRepository.getVersion(SubscriberWrapper(subscriber))
    }

    fun checkVersion(appVersion: String, deviceVersion: String, ip: String) {
        val subscriber = object : SubscriberListener<Message> {
            // checkVersion shows no loading state, and errors are dropped; only a successful
            // Message reaches the view.
            override fun onStart() {}
            override fun onNext(t: Message) {
                viewRef.get()?.showVersionMessage(t)
            }

            override fun onError(e: Throwable) {}
        }

        GalnebexRepository.checkUpdate(SubscriberWrapper(subscriber), appVersion, deviceVersion, ip)
    }
}
