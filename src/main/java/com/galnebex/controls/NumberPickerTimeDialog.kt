/*
 * Presents a SizedDialog holding three NumberPicker wheels for hour, minute and second, and
 * reports the chosen triple through OnTimeChangeListener when the confirm view is tapped. The
 * class extends View but draws nothing itself. Each constructor builds the dialog, looks up the
 * pickers and the two buttons inside it, fills ranges and starting values from a Calendar, and
 * wires the value-change and click listeners. Callers register a listener with
 * setOnTimeChangeListener and then call showDialog. Confirm notifies and dismisses, cancel only
 * dismisses, and hideDialog hides the window while keeping the dialog object. The listener field
 * is read at click time, so it may be set before or after showing.
 */
package com.galnebex.controls

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnebex.R
import com.galnebex.date.DateUtils
import com.galnebex.module.AppState
import java.util.Calendar
import net.simonvt.numberpicker.NumberPicker

/**
 * 在对话框中用三个NumberPicker选择时间的控件
 */
class NumberPickerTimeDialog:View {
    /**
     * The three pickers hold hour, minute and second. They are set up once in
     * each constructor, so reopening the dialog shows the last picked values, not the current
     * time.
     */
    private val dialog:SizedDialog
    /**
     * Bound to the layout id numberpicker_dialog_year even though it holds hours. All three
     * pickers use ids from the date layout, but the values they carry are hour, minute and second.
     */
    private val hourPicker: NumberPicker
    private val minutePicker: NumberPicker
    /**
     * Bound to the numberpicker_dialog_days id, and its maximum is rewritten whenever the hour or
     * minute picker changes.
     */
    private val secondPicker: NumberPicker
    /**
     * Stays null until setOnTimeChangeListener is called; while it is null, confirm only dismisses
     * the dialog.
     */
    private var listener: OnTimeChangeListener? = null

    /**
     * Each of the three constructors repeats the same setup in full, so a change to ranges,
     * listeners or layout ids must be made in all three; this one is for creating the view from
     * code.
     */
    constructor(context: Context) : super(context){
        // The dialog width is AppState.screenWidth divided by 1.5 and truncated, so 1080 gives 720. The
        // height wraps its content.
        dialog = SizedDialog(getContext(), (AppState.screenWidth / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT,
            R.layout.dialog_numberpicker_date, R.style.PushBottomCustomDialog, Gravity.CENTER)
        val sureView = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val cancelView = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        hourPicker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker
        minutePicker = dialog.findViewById(R.id.numberpicker_dialog_month) as NumberPicker
        secondPicker = dialog.findViewById(R.id.numberpicker_dialog_days) as NumberPicker
        // Only the hour and minute pickers are made visible here, and the seconds picker keeps
        // whatever visibility the layout gives it.
        hourPicker.visibility = View.VISIBLE;
        minutePicker.visibility = View.VISIBLE;
        // Touches outside the dialog do not close it, so the confirm and cancel views are the
        // on-screen ways to leave.
        dialog.setCanceledOnTouchOutside(false)

        // A snapshot of the moment of construction, so the wheels open at that time and not at the
        // time showDialog is later called.
        val calendar = Calendar.getInstance()
        // The range is set before the value so that the current hour lands inside it; for a
        // Gregorian calendar this gives 0 to 23.
        hourPicker.maxValue = calendar.getMaximum(Calendar.HOUR_OF_DAY)
        hourPicker.minValue = calendar.getMinimum(Calendar.HOUR_OF_DAY)
        hourPicker.value = calendar.get(Calendar.HOUR_OF_DAY)
        hourPicker.setFocusable(true)
        hourPicker.setFocusableInTouchMode(true)

        // For a Gregorian calendar this gives 0 to 59, and the value is placed after the bounds
        // for the same reason as the hour.
        minutePicker.maxValue = calendar.getMaximum(Calendar.MINUTE)
        minutePicker.minValue = calendar.getMinimum(Calendar.MINUTE)
        minutePicker.value = calendar.get(Calendar.MINUTE)
        minutePicker.setFocusable(true)
        minutePicker.setFocusableInTouchMode(true)

        // The seconds wheel starts at 0 to 59, and that maximum holds only until the hour or
        // minute listeners below replace it.
        secondPicker.maxValue = calendar.getMaximum(Calendar.SECOND)
        secondPicker.minValue = calendar.getMinimum(Calendar.SECOND)
        secondPicker.value = calendar.get(Calendar.SECOND)
        secondPicker.setFocusable(true)
        secondPicker.setFocusableInTouchMode(true)

        // These listeners are the date dialog's: a change of hour or minute sets the seconds'
        // maximum to the days of month minute of year hour, which is 28 to 31.
        hourPicker.setOnValueChangedListener({ picker, oldVal, newVal ->
            secondPicker.maxValue = (DateUtils.getDaysInMonth(newVal, minutePicker.value))
        })

        minutePicker.setOnValueChangedListener({ picker, oldVal, newVal ->
            secondPicker.maxValue = (DateUtils.getDaysInMonth(hourPicker.value, newVal))
        })
        // Values are read when the view is clicked and passed in hour, minute, second order; the
        // listener runs before dismiss.
        sureView.setOnClickListener(OnClickListener {
            listener?.onTimeChanged(hourPicker.value, minutePicker.value, secondPicker.value)
            dialog.dismiss()
        })
        // Cancel dismisses without calling the listener and without resetting the wheels.
        cancelView.setOnClickListener(OnClickListener {  dialog.dismiss() })
    }

    /**
     * This is the constructor used when the view is inflated from XML, and its body is the same
     * setup as the first constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        dialog = SizedDialog(getContext(), (AppState.screenWidth / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT,
            R.layout.dialog_numberpicker_date, R.style.PushBottomCustomDialog, Gravity.CENTER)
        val sureView = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val cancelView = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        hourPicker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker
        minutePicker = dialog.findViewById(R.id.numberpicker_dialog_month) as NumberPicker
        secondPicker = dialog.findViewById(R.id.numberpicker_dialog_days) as NumberPicker
        hourPicker.visibility = View.VISIBLE;
        minutePicker.visibility = View.VISIBLE;
        dialog.setCanceledOnTouchOutside(false)

        val calendar = Calendar.getInstance()
        hourPicker.maxValue = calendar.getMaximum(Calendar.HOUR_OF_DAY)
        hourPicker.minValue = calendar.getMinimum(Calendar.HOUR_OF_DAY)
        hourPicker.value = calendar.get(Calendar.HOUR_OF_DAY)
        hourPicker.setFocusable(true)
        hourPicker.setFocusableInTouchMode(true)

        minutePicker.maxValue = calendar.getMaximum(Calendar.MINUTE)
        minutePicker.minValue = calendar.getMinimum(Calendar.MINUTE)
        minutePicker.value = calendar.get(Calendar.MINUTE)
        minutePicker.setFocusable(true)
        minutePicker.setFocusableInTouchMode(true)

        secondPicker.maxValue = calendar.getMaximum(Calendar.SECOND)
        secondPicker.minValue = calendar.getMinimum(Calendar.SECOND)
        secondPicker.value = calendar.get(Calendar.SECOND)
        secondPicker.setFocusable(true)
        secondPicker.setFocusableInTouchMode(true)

        hourPicker.setOnValueChangedListener({ picker, oldVal, newVal ->
            secondPicker.maxValue = (DateUtils.getDaysInMonth(newVal, minutePicker.value))
        })

        minutePicker.setOnValueChangedListener({ picker, oldVal, newVal ->
            secondPicker.maxValue = (DateUtils.getDaysInMonth(hourPicker.value, newVal))
        })
        sureView.setOnClickListener(OnClickListener {
            listener?.onTimeChanged(hourPicker.value, minutePicker.value, secondPicker.value)
            dialog.dismiss()
        })
        cancelView.setOnClickListener(OnClickListener {  dialog.dismiss() })
    }

    /**
     * This constructor also takes a default style attribute, and it repeats the same setup as the
     * other two.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        dialog = SizedDialog(getContext(), (AppState.screenWidth / 1.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT,
            R.layout.dialog_numberpicker_date, R.style.PushBottomCustomDialog, Gravity.CENTER)
        val sureView = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val cancelView = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        hourPicker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker
        minutePicker = dialog.findViewById(R.id.numberpicker_dialog_month) as NumberPicker
        secondPicker = dialog.findViewById(R.id.numberpicker_dialog_days) as NumberPicker
        hourPicker.visibility = View.VISIBLE;
        minutePicker.visibility = View.VISIBLE;
        dialog.setCanceledOnTouchOutside(false)

        val calendar = Calendar.getInstance()
        hourPicker.maxValue = calendar.getMaximum(Calendar.HOUR_OF_DAY)
        hourPicker.minValue = calendar.getMinimum(Calendar.HOUR_OF_DAY)
        hourPicker.value = calendar.get(Calendar.HOUR_OF_DAY)
        hourPicker.setFocusable(true)
        hourPicker.setFocusableInTouchMode(true)

        minutePicker.maxValue = calendar.getMaximum(Calendar.MINUTE)
        minutePicker.minValue = calendar.getMinimum(Calendar.MINUTE)
        minutePicker.value = calendar.get(Calendar.MINUTE)
        minutePicker.setFocusable(true)
        minutePicker.setFocusableInTouchMode(true)

        secondPicker.maxValue = calendar.getMaximum(Calendar.SECOND)
        secondPicker.minValue = calendar.getMinimum(Calendar.SECOND)
        secondPicker.value = calendar.get(Calendar.SECOND)
        secondPicker.setFocusable(true)
        secondPicker.setFocusableInTouchMode(true)

        hourPicker.setOnValueChangedListener({ picker, oldVal, newVal ->
            secondPicker.maxValue = (DateUtils.getDaysInMonth(newVal, minutePicker.value))
        })

        minutePicker.setOnValueChangedListener({ picker, oldVal, newVal ->
            secondPicker.maxValue = (DateUtils.getDaysInMonth(hourPicker.value, newVal))
        })
        sureView.setOnClickListener(OnClickListener {
            listener?.onTimeChanged(hourPicker.value, minutePicker.value, secondPicker.value)
            dialog.dismiss()
        })
        cancelView.setOnClickListener(OnClickListener {  dialog.dismiss() })
    }

    /**
     * Shows the single dialog built in the constructor, so repeated calls reuse the same pickers
     * and listeners.
     */
    fun showDialog(){
        dialog.show()
    }

    /**
     * Hide leaves the dialog object and its picker state in place, unlike the dismiss used by the
     * buttons, and showDialog can bring it back.
     */
    fun hideDialog(){
        dialog.hide()
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun setOnTimeChangeListener(listener:OnTimeChangeListener){
        this.listener = listener
    }

    /**
     * Values arrive as the raw values of hourPicker, minutePicker and secondPicker, in that order,
     * within the ranges set in the constructor.
     */
    interface OnTimeChangeListener{
        /**
         * 点击确定时回调所选的值
         * @param hour 时
         * @param minute 分
         * @param second 秒
         */
        fun onTimeChanged(hour:Int, minute:Int, second:Int)
    }
}
