/*
 * Shows a SizedDialog with a title, an EditText and a character counter, and on confirm passes the
 * entered text and a caller-set type string to OnEditListener. Each constructor builds the dialog,
 * binds its views and attaches a TextWatcher that keeps the counter in step and trims input past
 * limit. The confirm and cancel click listeners clear the text and dismiss. Before calling
 * showDialog, callers can set the title, type, limit and starting message and register a listener.
 * The limit field is shared by the watcher and updateLimit, so a new limit applies from the next
 * edit onward.
 */
package com.galnebex.controls

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galnebex.R
import com.galnebex.module.AppState

/**
 * 查看编辑个人信息的对话框，用于修改个人信息
 */
class ProfileDialog:View {
    private val dialog:SizedDialog
    private val titleView:TextView
    /**
     * Shows the counter as "length/limit", for example "7/20".
     */
    private val limitView:TextView
    private val messageView:EditText
    /**
     * Defaults to 20 characters. The watcher reads it on every edit, and only updateLimit changes
     * it.
     */
    private var limit = 20
    private var listener:OnEditListener? = null
    /**
     * Passed unchanged as the second argument of onEdit, and it is null if never set. The JVM name
     * is changed because the generated setter setType(String?) would otherwise clash with the fun
     * setType(String) declared below.
     */
    var type:String? = null
        @JvmName("assignType") set
    /**
     * Has no backing field: the getter reads titleView and the setter delegates to setTitle. It is
     * renamed on the JVM for the same clash as type.
     */
    var title:String?
        get() = titleView.text?.toString()
        @JvmName("assignTitle") set(value) = setTitle(value)

    /**
     * All three constructors repeat this setup, so edits to the watcher or the click handling must
     * be copied to each of them.
     */
    constructor(context: Context) : super(context) {
        // The dialog width is AppState.screenWidth divided by 1.3 and truncated, so 1300 gives 1000.
        dialog = SizedDialog(getContext(), (AppState.screenWidth / 1.3).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT,
            R.layout.dialog_profile, R.style.PushBottomCustomDialog, false)
        val sureView = dialog.findViewById(R.id.tv_dialog_profile_sure) as TextView
        val cancelView = dialog.findViewById(R.id.tv_dialog_profile_cancel) as TextView
        titleView = dialog.findViewById(R.id.tv_dialog_profile_title) as TextView
        limitView = dialog.findViewById(R.id.tv_dialog_profile_limit) as TextView
        messageView = dialog.findViewById(R.id.et_dialog_profile_msg) as EditText
        // Outside touches are ignored, so only confirm with non-empty text or cancel closes the
        // dialog from the screen.
        dialog.setCanceledOnTouchOutside(false)

        // The counter starts at zero before any text is entered, for example "0/20".
        limitView.text = "0/$limit"
        messageView.addTextChangedListener(object : TextWatcher{
            // These fields hold the cursor captured in the current afterTextChanged run.
            private var selectionStart = 0
            private var selectionEnd = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable) {
                // The counter is written before trimming. A 21st character first shows "21/20",
                // then the setText below re-enters this watcher with 20 characters and rewrites it
                // to "20/20".
                limitView.setText(s.length.toString()+"/$limit")
                selectionStart = messageView.getSelectionStart()
                selectionEnd = messageView.getSelectionEnd()
                // Trimming happens only past the limit, so text of exactly limit characters is
                // kept.
                if (s.length > limit) {
                    // When the check trips, this removes the character before the cursor plus any
                    // selection. With the cursor at 21 and no selection, delete(20, 21) drops the
                    // character at index 20. With the cursor at the start, as after setText, the
                    // text is cut at the limit.
                    if (selectionStart > 0) s.delete(selectionStart - 1, selectionEnd) else s.delete(limit, s.length)
                    // selectionEnd is copied first because setText re-enters this watcher, which
                    // overwrites both selection fields.
                    val tempSelection = selectionEnd
                    // Putting the trimmed text back through setText fires the watcher again, and
                    // that nested run sees a length within the limit and stops.
                    messageView.setText(s)
                    messageView.setSelection(tempSelection)
                }
            }
        })

        //确定按钮监听
        sureView.setOnClickListener(OnClickListener {
            // On empty input the field shows the no_empty error, the dialog stays open and the
            // listener is not called.
            if (messageView.getText() == null || messageView.getText().isEmpty()) {
                messageView.error = getContext().getString(R.string.no_empty)
            } else {
                // After the callback the field is cleared so the next show starts empty, and
                // clearing fires the watcher, which resets the counter to "0/limit".
                listener?.onEdit(messageView.getText().toString(), type)
                messageView.setText("")
                dialog.dismiss()
            }
        })

        //取消按钮监听
        cancelView.setOnClickListener(OnClickListener {
            // Cancel clears the text the same way but never calls the listener.
            messageView.setText("")
            dialog.dismiss()
        })
    }

    /**
     * This is the XML-inflation constructor, and its body is identical to the first constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        dialog = SizedDialog(getContext(), (AppState.screenWidth / 1.3).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT,
            R.layout.dialog_profile, R.style.PushBottomCustomDialog, false)
        val sureView = dialog.findViewById(R.id.tv_dialog_profile_sure) as TextView
        val cancelView = dialog.findViewById(R.id.tv_dialog_profile_cancel) as TextView
        titleView = dialog.findViewById(R.id.tv_dialog_profile_title) as TextView
        limitView = dialog.findViewById(R.id.tv_dialog_profile_limit) as TextView
        messageView = dialog.findViewById(R.id.et_dialog_profile_msg) as EditText
        dialog.setCanceledOnTouchOutside(false)

        limitView.setText("0/$limit")
        messageView.addTextChangedListener(object : TextWatcher{
            private var selectionStart = 0
            private var selectionEnd = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable) {
                limitView.setText(s.length.toString()+"/$limit")
                selectionStart = messageView.getSelectionStart()
                selectionEnd = messageView.getSelectionEnd()
                if (s.length > limit) {
                    if (selectionStart > 0) s.delete(selectionStart - 1, selectionEnd) else s.delete(limit, s.length)
                    val tempSelection = selectionEnd
                    messageView.setText(s)
                    messageView.setSelection(tempSelection)
                }
            }
        })

        //确定按钮监听
        sureView.setOnClickListener(OnClickListener {
            if (messageView.getText() == null || messageView.getText().isEmpty()) {
                messageView.error = getContext().getString(R.string.no_empty)
            } else {
                listener?.onEdit(messageView.getText().toString(), type)
                messageView.setText("")
                dialog.dismiss()
            }
        })

        //取消按钮监听
        cancelView.setOnClickListener(OnClickListener {
            messageView.setText("")
            dialog.dismiss()
        })
    }

    /**
     * This constructor adds a default style attribute and otherwise repeats the same setup.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        dialog = SizedDialog(getContext(), (AppState.screenWidth / 1.3).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT,
            R.layout.dialog_profile, R.style.PushBottomCustomDialog, false)
        val sureView = dialog.findViewById(R.id.tv_dialog_profile_sure) as TextView
        val cancelView = dialog.findViewById(R.id.tv_dialog_profile_cancel) as TextView
        titleView = dialog.findViewById(R.id.tv_dialog_profile_title) as TextView
        limitView = dialog.findViewById(R.id.tv_dialog_profile_limit) as TextView
        messageView = dialog.findViewById(R.id.et_dialog_profile_msg) as EditText
        dialog.setCanceledOnTouchOutside(false)

        limitView.setText("0/$limit")
        messageView.addTextChangedListener(object : TextWatcher{
            private var selectionStart = 0
            private var selectionEnd = 0
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable) {
                limitView.setText(s.length.toString()+"/$limit")
                selectionStart = messageView.getSelectionStart()
                selectionEnd = messageView.getSelectionEnd()
                if (s.length > limit) {
                    if (selectionStart > 0) s.delete(selectionStart - 1, selectionEnd) else s.delete(limit, s.length)
                    val tempSelection = selectionEnd
                    messageView.setText(s)
                    messageView.setSelection(tempSelection)
                }
            }
        })

        //确定按钮监听
        sureView.setOnClickListener(OnClickListener {
            if (messageView.getText() == null || messageView.getText().isEmpty()) {
                messageView.error = getContext().getString(R.string.no_empty)
            } else {
                listener?.onEdit(messageView.getText().toString(), type)
                messageView.setText("")
                dialog.dismiss()
            }
        })

        //取消按钮监听
        cancelView.setOnClickListener(OnClickListener {
            messageView.setText("")
            dialog.dismiss()
        })
    }

    /**
     * 显示dialog
     */
    fun showDialog(){
        // Shows the dialog built in the constructor, keeping whatever text, title and limit were
        // set earlier.
        dialog.show()
    }

    /**
     * 关闭dialog
     */
    fun dismissDialog(){
        // Unlike the confirm and cancel views, this dismisses without clearing the entered text.
        dialog.dismiss()
    }

    /**
     * 设置标题
     * @param title 标题文字
     */
    fun setTitle(title:String?){
        // The title property's setter also lands here.
        titleView.text = title
    }

    /**
     * 设置编辑文本前的信息
     * @param message 前一个信息
     */
    fun setMessage(message:String){
        // The cursor goes to the end of the text. The watcher runs, cuts a message beyond the limit
        // and sets the counter to the text length.
        messageView.setText(message)
        messageView.setSelection(messageView.text.length)
    }

    /**
     * 更新字数上限
     * @param limit 上限
     */
    fun updateLimit(limit:Int){
        // The counter is reset to "0/limit" whatever text is present. Existing text longer than
        // the new limit is not trimmed until the next edit fires the watcher.
        this.limit = limit
        limitView.text = "0/$limit"
    }

    /**
     * 设置请求类型
     * @param type 类型
     */
    fun setType(type:String){
        // This writes the same field as the type property's setter.
        this.type = type
    }

    /**
     * 设置回调监听
     * @param listener 监听对象
     */
    fun setOnEditListener(listener:OnEditListener){
        // Replaces any earlier listener; with none set, confirm still clears the text and
        // dismisses.
        this.listener = listener
    }

    /**
     * When called from confirm, text is never empty and type is whatever setType or the type
     * property last stored, possibly null.
     */
    interface OnEditListener{
        /**
         * 编辑响应
         * @param text 编辑的文字
         * @param type 区分不同的修改类型
         */
        fun onEdit(text:String?, type:String?)
    }
}
