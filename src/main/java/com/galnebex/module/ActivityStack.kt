/*
 * Keeps a process-wide list of weak references to activities in the order they were added, so the
 * newest entry is last. Lookups read the class of a live referent. The finish methods call
 * finish() on matching activities and drop their entries, while entries whose activity was
 * collected stay until finishAllActivities empties the list.
 */
package com.galnebex.module

import android.support.v7.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * @description Activity 堆栈管理
 */
object ActivityStack {

    /**
     * Cleared references are never pruned here, so the size can exceed the number of live
     * activities.
     */
    private val activityRefs = mutableListOf<WeakReference<AppCompatActivity>>()

    /**
     * 获取顶部的 Activity
     */
    val topActivityClass: Class<AppCompatActivity>?
        get() = activityRefs.lastOrNull()?.get()?.javaClass
    @JvmName("topActivityClassValue") fun getTopActivityClass() = topActivityClass

    /**
     * 通过类名找 Activity (Class)
     */
    fun findActivityClassByName(name: String): Class<AppCompatActivity>? {
        // Compares fully qualified class names, so a simple class name never matches.
        val findIndex = activityRefs.indexOfFirst { it.get()?.javaClass?.name == name }
        return if (findIndex < 0) null else activityRefs[findIndex].get()?.javaClass
    }

    /**
     * 添加 Activity (WeakReference)
     */
    fun addActivity(activity: AppCompatActivity?) {
        activityRefs.add(WeakReference(activity!!))
    }

    /**
     * 移除 Activity (WeakReference)
     */
    fun removeActivity(activity: AppCompatActivity?) {
        val activityReference = WeakReference(activity!!)
        var index = -1
        for (i in activityRefs.indices) {
            if (activityRefs[i].get() == activityReference.get()) {
                index = i
                break
            }
        }

        if (index != -1) {
            activityRefs.removeAt(index)
        }
        activityReference.get()?.finish()
    }

    /**
     * 结束指定类名的 Activity (Class)
     */
    fun finishActivitiesOfClass(cls: Class<*>) {
        var i = 0
        while (i < activityRefs.size) {
            val activityClass = activityRefs[i].get()?.javaClass
            if (activityClass != null && activityClass == cls) {
                activityRefs[i].get()?.finish()
                activityRefs.removeAt(i)
                // Steps back after removal so the entry that shifted into index i is checked too.
                i--
            }
            i++
        }
    }

    /**
     * 结束所有 Activity
     */
    fun finishAllActivities() {
        if (!activityRefs.isEmpty()) {
            val activityRefsSize = activityRefs.size
            for (i in 0 until activityRefsSize) {
                activityRefs[i].get()?.finish()
                activityRefs[i].clear()
            }

            activityRefs.clear()
        }
    }


}
