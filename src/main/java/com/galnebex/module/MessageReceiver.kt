/*
 * Receives push-service callbacks. When a notification is shown, the receiver copies its fields
 * and a local timestamp into an XGNotification, saves it through NotificationStore and broadcasts
 * updateIntent. The register, unregister and tag callbacks only log a success or failure text
 * built from the error code. A click cancels the displayed notifications and, like a pass-through
 * text message, logs any "key" value found in the JSON custom content. The lazy loginView and
 * loginPresenter pair routes a fetched user into AppState.
 */
package com.galnebex.module

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import com.galnebex.bean.User
import com.galnebex.bean.XGNotification
import com.galnebex.callback.UserView
import com.galnebex.presenter.LoginPresenter
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MessageReceiver : XGPushBaseReceiver() {
    /**
     * Broadcast after each saved notification, so a listener registered for this action can
     * refresh.
     */
    private val updateIntent = Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW")
    private val logTag = "TPushReceiver"

    private val loginView by lazy {
        // Only showUser acts: it stores the user and copies maccount2 into AppState.loginAccount.
        // Every other callback is ignored.
        object : UserView.UserCallback {
            override fun showUser(user: User) {
                AppState.user = user
                AppState.loginAccount = user.maccount2
            }

            override fun showLoginError(error_msg: String) {
            }

            override fun dismissLoading() {
            }

            override fun showLoading() {
            }

            override fun showLogoutResult(s: String) {
            }

            override fun showUserMessage(s: String) {
            }

            override fun hideLoading() {
            }

        }
    }

    /**
     * Built on first use and bound to loginView, so its showUser path is the only one that changes
     * AppState.
     */
    private val loginPresenter by lazy {
        LoginPresenter(loginView)
    }

    override fun onNotifactionShowedResult(context: Context?, notifiShowedRlt: XGPushShowedResult?) {
        // A null context or result drops the notification without saving or broadcasting.
        if (context == null || notifiShowedRlt == null) {
            return
        }
        val notification = XGNotification()
        notification.msg_id = notifiShowedRlt.msgId
        notification.title = notifiShowedRlt.title
        notification.content = notifiShowedRlt.content
        notification.notificationActionType = notifiShowedRlt.notificationActionType
        notification.activity = notifiShowedRlt.activity
        // The timestamp is formatted as year-month-day hour:minute:second in the device's default
        // locale, from the clock at the time the callback runs.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val curDate = Calendar.getInstance()
        notification.update_time = sdf.format(curDate.time)
        // Saving comes before sendBroadcast, so the broadcast is sent only after save returns.
        NotificationStore.getInstance(context).save(notification)
        context.sendBroadcast(updateIntent)
        Log.d("LC", "+++++++++++++++++++++++++++++展示通知的回调" + notifiShowedRlt.toString())
    }

    override fun onUnregisterResult(context: Context?, errorCode: Int) {
        if (context == null) {
            return
        }
        // Any code other than SUCCESS is treated as failure and appended to the message.
        val text: String = if (errorCode == XGPushBaseReceiver.SUCCESS) {
            "反注册成功"
        } else {
            "反注册失败" + errorCode
        }
        Log.d(logTag, text)
    }

    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String) {
        if (context == null) {
            return
        }
        val text: String = if (errorCode == XGPushBaseReceiver.SUCCESS) {
            "\"" + tagName + "\"设置成功"
        } else {
            "\"" + tagName + "\"设置失败,错误码：" + errorCode
        }
        Log.d(logTag, text)
    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String) {
        if (context == null) {
            return
        }
        val text: String = if (errorCode == XGPushBaseReceiver.SUCCESS) {
            "\"" + tagName + "\"删除成功"
        } else {
            "\"" + tagName + "\"删除失败,错误码：" + errorCode
        }
        Log.d(logTag, text)
    }

    override fun onNotifactionClickedResult(context: Context?, message: XGPushClickedResult?) {

        Log.e("LC", "+++++++++++++++ 通知被点击 跳转到指定页面。")
        // Unlike the other callbacks, a null context here throws instead of returning. The app's
        // notifications are cancelled before message is checked, so they are cleared even when
        // message is null.
        val notificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        if (message == null) {
            return
        }
        var text = ""

        // If actionType is neither the clicked type nor the deleted type, text stays empty and an
        // empty line is logged.
        if (message.actionType == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            text = "通知被打开 :" + message
        } else if (message.actionType == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            text = "通知被清除 :" + message
        }
        // 获取自定义key-value
        val customContent = message.customContent
        // Only a non-empty payload is parsed. Malformed JSON is caught and printed, and the method
        // still logs text afterwards.
        if (customContent != null && customContent.length > 0) {
            try {
                val obj = JSONObject(customContent)
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case skips the lookup.
                if (!obj.isNull("key")) {
                    val value = obj.getString("key")
                    Log.d(logTag, "get custom value:$value")
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        Log.d(logTag, text)
    }

    override fun onRegisterResult(context: Context?, errorCode: Int, message: XGPushRegisterResult?) {
        // Returns before logging when either argument is null.
        if (context == null || message == null) {
            return
        }
        val text: String = if (errorCode == XGPushBaseReceiver.SUCCESS) {
            message.token
            message.toString() + "注册成功"
        } else {
            message.toString() + "注册失败错误码：" + errorCode
        }
        Log.d(logTag, text)
    }

    override
    /**
     * Both parameters are non-null Kotlin types here, so there is no null guard like the one in
     * the other callbacks.
     */
    fun onTextMessage(context: Context, message: XGPushTextMessage) {
        val text = "收到消息:" + message.toString()
        // 获取自定义key-value
        val customContent = message.customContent
        // Same key lookup as the click handler: a parse error is printed and logging continues.
        if (customContent != null && customContent.length != 0) {
            try {
                val obj = JSONObject(customContent)
                if (!obj.isNull("key")) {
                    val value = obj.getString("key")
                    Log.d(logTag, "get custom value:$value")
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
        Log.d("LC", "++++++++++++++++透传消息")
        Log.d(logTag, text)

    }

}
