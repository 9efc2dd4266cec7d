/*
 * Lets the user pick a year, a month and a day on three wheel pickers inside a SizedDialog, and
 * hands the chosen date to a registered DateChangeListener. Each constructor builds the same
 * dialog and starts the pickers on today's date. Each one also wires the year and month pickers so
 * that the day picker's upper bound is recomputed from DateUtils.getDaysInMonth whenever either
 * changes. A caller sets a listener and calls showDialog, then receives the year, the 1-based
 * month and the day when Sure is pressed; Cancel closes the dialog without reporting anything.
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
import net.simonvt.numberpicker.NumberPicker
import java.util.Calendar

/**
 * Extends View so it can be created from code or from a layout, but the pickers it drives are
 * looked up in the dialog's own content, not in this view.
 */
class NumberPickerDateDialog : View {
    /**
     * Created once per instance; showDialog and hideDialog both act on this same dialog, so the
     * picker views and the values turned on them belong to it.
     */
    private val dialog: SizedDialog
    /**
     * Each picker holds a plain number: the year, the month as 1 to 12, and the day of the month;
     * Sure reads them in that order.
     */
    private val yearPicker: NumberPicker
    private val monthPicker: NumberPicker
    private val dayPicker: NumberPicker

    /**
     * Used when the view is built in code; the two other constructors repeat the same setup line
     * for line, so a change here must be made in all three.
     */
    constructor(context: Context) : super(context) {
        // The dialog width is two thirds of AppState.screenWidth, truncated to an Int. For example, 1080
        // gives 720. The height wraps its content.
        dialog = SizedDialog(context,
                (AppState.screenWidth / 1.5).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_numberpicker_date,
                R.style.PushBottomCustomDialog,
                Gravity.CENTER)
        // Views come from the dialog's inflated layout, and each non-null cast throws at once if
        // the layout lacks the id or holds another view type there.
        val tvSure = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val tvCancel = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        yearPicker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker
        monthPicker = dialog.findViewById(R.id.numberpicker_dialog_month) as NumberPicker
        dayPicker = dialog.findViewById(R.id.numberpicker_dialog_days) as NumberPicker
        yearPicker.visibility = View.VISIBLE
        monthPicker.visibility = View.VISIBLE
        dayPicker.visibility = View.VISIBLE

        // Touches outside the dialog do not close it, so a stray tap cannot discard the choice;
        // Sure and Cancel are the buttons that end it.
        dialog.setCanceledOnTouchOutside(false)

        // One Calendar read supplies both the ranges and the starting values, all for the current
        // date in the default time zone and locale.
        val c = Calendar.getInstance()
        // The year range is the widest the Calendar reports, and the value is set only after both
        // bounds so that today's year falls inside them.
        yearPicker.maxValue = c.getMaximum(Calendar.YEAR)
        yearPicker.minValue = c.getMinimum(Calendar.YEAR)
        yearPicker.value = c.get(Calendar.YEAR)
        yearPicker.isFocusable = true
        yearPicker.isFocusableInTouchMode = true

        // months are shown 1-based; the minimum week of year is 1 as well
        monthPicker.maxValue = c.getMaximum(Calendar.MONTH) + 1
        monthPicker.minValue = c.getMinimum(Calendar.WEEK_OF_YEAR)
        // Calendar.MONTH is 0-based, so the picker holds 1 to 12. That 1-based month is what
        // getDaysInMonth and the listener receive.
        monthPicker.value = c.get(Calendar.MONTH) + 1
        monthPicker.isFocusable = true
        monthPicker.isFocusableInTouchMode = true

        // The starting day range follows the current month: in a 30-day month the picker spans 1
        // to 30 and starts on today's day.
        dayPicker.maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        dayPicker.minValue = c.getMinimum(Calendar.DAY_OF_MONTH);
        dayPicker.value = c.get(Calendar.DAY_OF_MONTH)
        dayPicker.isFocusable = true
        dayPicker.isFocusableInTouchMode = true

        // keep the day range in line with the chosen year and month
        yearPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            dayPicker.maxValue = DateUtils.getDaysInMonth(newVal, monthPicker.value)
        }

        // A month change passes the new 1-based month with the current year, so moving from 1 to 2
        // narrows the day range to whatever getDaysInMonth returns for February of that year.
        monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            dayPicker.maxValue = DateUtils.getDaysInMonth(yearPicker.value, newVal)
        }

        // Sure reports the three picker values as they stand; with no listener set it only closes
        // the dialog.
        tvSure.setOnClickListener { _ ->
            if (listener != null) {
                listener!!.onDateChanged(yearPicker.value, monthPicker.value, dayPicker.value)
            }
            // Dismissal comes after the listener returns, so the callback runs while the dialog is
            // still showing.
            dialog.dismiss()
        }

        // Cancel leaves the listener uncalled, and the pickers keep whatever positions the user
        // turned them to.
        tvCancel.setOnClickListener { _ -> dialog.dismiss() }
    }

    /**
     * Called when the view is inflated from XML; the attributes go to View, and the body repeats
     * the first constructor's setup.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        dialog = SizedDialog(context,
                (AppState.screenWidth / 1.5).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_numberpicker_date,
                R.style.PushBottomCustomDialog,
                Gravity.CENTER)
        val tvSure = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val tvCancel = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        yearPicker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker
        monthPicker = dialog.findViewById(R.id.numberpicker_dialog_month) as NumberPicker
        dayPicker = dialog.findViewById(R.id.numberpicker_dialog_days) as NumberPicker
        yearPicker.visibility = View.VISIBLE
        monthPicker.visibility = View.VISIBLE
        dayPicker.visibility = View.VISIBLE

        dialog.setCanceledOnTouchOutside(false)

        val c = Calendar.getInstance()
        yearPicker.maxValue = c.getMaximum(Calendar.YEAR)
        yearPicker.minValue = c.getMinimum(Calendar.YEAR)
        yearPicker.value = c.get(Calendar.YEAR)
        yearPicker.isFocusable = true
        yearPicker.isFocusableInTouchMode = true

        // months are shown 1-based; the minimum week of year is 1 as well
        monthPicker.maxValue = c.getMaximum(Calendar.MONTH) + 1
        monthPicker.minValue = c.getMinimum(Calendar.WEEK_OF_YEAR)
        monthPicker.value = c.get(Calendar.MONTH) + 1
        monthPicker.isFocusable = true
        monthPicker.isFocusableInTouchMode = true

        dayPicker.maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        dayPicker.minValue = c.getMinimum(Calendar.DAY_OF_MONTH);
        dayPicker.value = c.get(Calendar.DAY_OF_MONTH)
        dayPicker.isFocusable = true
        dayPicker.isFocusableInTouchMode = true

        // keep the day range in line with the chosen year and month
        yearPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            dayPicker.maxValue = DateUtils.getDaysInMonth(newVal, monthPicker.value)
        }

        monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            dayPicker.maxValue = DateUtils.getDaysInMonth(yearPicker.value, newVal)
        }

        tvSure.setOnClickListener {
            if (listener != null) {
                listener!!.onDateChanged(yearPicker.value, monthPicker.value, dayPicker.value)
            }
            dialog.dismiss()
        }

        tvCancel.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Reached when inflation passes a default style attribute; the dialog setup is once more the
     * same as in the other constructors.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        dialog = SizedDialog(context,
                (AppState.screenWidth / 1.5).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_numberpicker_date,
                R.style.PushBottomCustomDialog,
                Gravity.CENTER)
        val tvSure = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val tvCancel = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        yearPicker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker
        monthPicker = dialog.findViewById(R.id.numberpicker_dialog_month) as NumberPicker
        dayPicker = dialog.findViewById(R.id.numberpicker_dialog_days) as NumberPicker

        yearPicker.visibility = View.VISIBLE
        monthPicker.visibility = View.VISIBLE
        dayPicker.visibility = View.VISIBLE

        dialog.setCanceledOnTouchOutside(false)

        val c = Calendar.getInstance()
        yearPicker.maxValue = c.getMaximum(Calendar.YEAR)
        yearPicker.minValue = c.getMinimum(Calendar.YEAR)
        yearPicker.value = c.get(Calendar.YEAR)
        yearPicker.isFocusable = true
        yearPicker.isFocusableInTouchMode = true

        // months are shown 1-based; the minimum week of year is 1 as well
        monthPicker.maxValue = c.getMaximum(Calendar.MONTH) + 1
        monthPicker.minValue = c.getMinimum(Calendar.WEEK_OF_YEAR)
        monthPicker.value = c.get(Calendar.MONTH) + 1
        monthPicker.isFocusable = true
        monthPicker.isFocusableInTouchMode = true

        dayPicker.maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        dayPicker.minValue = c.getMinimum(Calendar.DAY_OF_MONTH);
        dayPicker.value = c.get(Calendar.DAY_OF_MONTH)
        dayPicker.isFocusable = true
        dayPicker.isFocusableInTouchMode = true

        // keep the day range in line with the chosen year and month
        yearPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            dayPicker.maxValue = DateUtils.getDaysInMonth(newVal, monthPicker.value)
        }

        monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            dayPicker.maxValue = DateUtils.getDaysInMonth(yearPicker.value, newVal)
        }

        tvSure.setOnClickListener {
            if (listener != null) {
                listener!!.onDateChanged(yearPicker.value, monthPicker.value, dayPicker.value)
            }
            dialog.dismiss()
        }

        tvCancel.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Shows the dialog as the last use left it; the pickers are not reset to today.
     */
    fun showDialog() {
        dialog.show()
    }

    /**
     * Uses hide rather than dismiss, so the dialog is only made invisible and keeps its state for
     * the next showDialog.
     */
    fun hideDialog() {
        dialog.hide()
    }

    /**
     * Null until setOnDateChangeListener runs; the Sure handler checks it before calling.
     */
    private var listener: DateChangeListener? = null

    /**
     * Replaces any earlier listener, so only the last one set receives the date.
     */
    fun setOnDateChangeListener(listener: DateChangeListener) {
        this.listener = listener
    }

    /**
     * Receives the year, the month as 1 to 12 rather than Calendar's 0-based month, and the day of
     * the month.
     */
    interface DateChangeListener {
        fun onDateChanged(year: Int, month: Int, day: Int)
    }
}
