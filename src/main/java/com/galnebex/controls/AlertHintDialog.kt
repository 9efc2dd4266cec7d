/*
 * Wraps a SizedDialog with a title and confirm and cancel buttons inside a View subclass, so it
 * can be built in code or inflated from XML. Each of the three constructors sets up the dialog the
 * same way: default title from a string resource, outside touches do not cancel it, and both
 * buttons are wired to the optional listener. Callers set the title, params and listener, then
 * call showDialog. Confirm passes the stored params to onConfirm and leaves the dialog showing
 * until dismissDialog is called; cancel calls onCancel and then dismisses.
 */
package com.galnebex.controls

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnebex.R
import com.galnebex.module.AppState

class AlertHintDialog : View {
    private var alertDialog: SizedDialog
    private var titleView: TextView
    /**
     * Stays null until setParams is called, so a confirm before that gives the listener null.
     */
    private var params: Array<out Any> ?= null
    /**
     * Both button handlers use safe calls, so with no listener, confirm does nothing and cancel
     * only dismisses.
     */
    private var listener: OnAlertListener?=null

    constructor(context: Context?) : super(context){
         // Width is AppState.screenWidth / 1.5, truncated; for example, 1080 gives 720.
         alertDialog = SizedDialog(getContext(), (AppState.screenWidth / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_alert_hint, R.style.CustomDialog, false)
        val txConfirm = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_sure)
        val txCancle = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_cancel)
        titleView = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_title)
        titleView.text = getContext().getString(R.string.hint_tips)
        alertDialog.setCanceledOnTouchOutside(false)
        // params is read at click time, so setParams can be called any time before the user taps.
        txConfirm.setOnClickListener {
            listener?.onConfirm(params )
        }
        txCancle.setOnClickListener {
            // onCancel runs before dismiss, so the dialog is still showing when the listener is
            // called.
            listener?.onCancel()
            alertDialog.dismiss()
        }
    }
    /**
     * Same setup as the one-argument constructor; attrs only go to View and are not read here.
     */
    constructor(context: Context?, attrs:AttributeSet?) : super(context,attrs){
         alertDialog = SizedDialog(getContext(), (AppState.screenWidth / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_alert_hint, R.style.CustomDialog, false)
        val txConfirm = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_sure)
        val txCancle = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_cancel)
        titleView = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_title)
        titleView.text = getContext().getString(R.string.hint_tips)
        alertDialog.setCanceledOnTouchOutside(false)
        txConfirm.setOnClickListener {
            listener?.onConfirm(params )
        }
        txCancle.setOnClickListener {
            listener?.onCancel()
            alertDialog.dismiss()
        }
    }
    constructor(context: Context?, attrs:AttributeSet?,defStyleAttr: Int) : super(context,attrs,defStyleAttr){
         alertDialog = SizedDialog(getContext(), (AppState.screenWidth / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.dialog_alert_hint, R.style.CustomDialog, false)
        val txConfirm = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_sure)
        val txCancle = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_cancel)
        titleView = alertDialog.findViewById<TextView>(R.id.tv_dialog_alert_hint_title)
        titleView.text = getContext().getString(R.string.hint_tips)
        alertDialog.setCanceledOnTouchOutside(false)
        txConfirm.setOnClickListener {
            listener?.onConfirm(params )
        }
        txCancle.setOnClickListener {
            listener?.onCancel()
            alertDialog.dismiss()
        }

    }

    /**
     * Replaces the default title set in the constructor; the dialog keeps the last text set.
     */
    fun setTitle(text:String ){
        titleView.text = text
    }

    /**
     * The vararg array is stored directly; a call with no arguments stores an empty array, not
     * null.
     */
    internal fun setParams(vararg params: Any){
        this.params = params
    }

    fun showDialog() {
        alertDialog.show()
    }

    fun dismissDialog() {
        alertDialog.dismiss()
    }

    fun setOnAlertListener(listener:OnAlertListener){
        this.listener =listener
    }

    interface OnAlertListener{
        fun onConfirm(params: Array<out Any>?)
        fun onCancel()
    }
}
