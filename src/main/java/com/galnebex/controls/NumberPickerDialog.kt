/*
 * Shows one wheel picker in a SizedDialog, labels it from a caller-supplied string array, and
 * reports the label the user confirms. setValue maps the array onto picker positions 0 to size
 * minus 1, and the Sure handler turns the chosen position back into its string through the same
 * array, so setValue must run before Sure is pressed. The dialog reuses the date dialog's layout
 * and sets only its year picker visible; Cancel closes without reporting.
 */
package com.galnebex.controls

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnebex.R
import com.galnebex.module.AppState
import net.simonvt.numberpicker.NumberPicker

class NumberPickerDialog : View {
    private val dialog: SizedDialog
    /**
     * Holds a position into values rather than a value of its own; position 0 is the first label.
     */
    private val picker: NumberPicker

    /**
     * Built in code; the two other constructors repeat this setup exactly, so all three must
     * change together.
     */
    constructor(context: Context) : super(context) {
        // The width is two thirds of AppState.screenWidth, as in NumberPickerDateDialog.
        dialog = SizedDialog(context,
                (AppState.screenWidth / 1.5).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_numberpicker_date,
                R.style.PushBottomCustomDialog,
                Gravity.CENTER)
        val tvSure = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val tvCancel = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        picker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker
        picker.visibility = View.VISIBLE
        picker.isFocusable = true
        picker.isFocusableInTouchMode = true

        dialog.setCanceledOnTouchOutside(false)

        // The picker position indexes values directly: with the labels Small, Medium and Large and
        // the wheel on position 2, the listener gets Large.
        tvSure.setOnClickListener {
            if (listener != null) {
                listener!!.onValueSelected(values!![picker.value]!!)
            }
            dialog.dismiss()
        }

        // Cancel closes without calling the listener and leaves the picker on its current
        // position.
        tvCancel.setOnClickListener { dialog.dismiss() }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        dialog = SizedDialog(context,
                (AppState.screenWidth / 1.5).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_numberpicker_date,
                R.style.PushBottomCustomDialog,
                Gravity.CENTER)
        val tvSure = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val tvCancel = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        picker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker
        picker.visibility = View.VISIBLE
        picker.isFocusable = true
        picker.isFocusableInTouchMode = true

        dialog.setCanceledOnTouchOutside(false)

        tvSure.setOnClickListener {
            if (listener != null) {
                listener!!.onValueSelected(values!![picker.value]!!)
            }
            dialog.dismiss()
        }

        tvCancel.setOnClickListener { dialog.dismiss() }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        dialog = SizedDialog(context,
                (AppState.screenWidth / 1.5).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_numberpicker_date,
                R.style.PushBottomCustomDialog,
                Gravity.CENTER)
        val tvSure = dialog.findViewById(R.id.tv_dialog_numberpicker_sure) as TextView
        val tvCancel = dialog.findViewById(R.id.tv_dialog_numberpicker_cancel) as TextView
        picker = dialog.findViewById(R.id.numberpicker_dialog_year) as NumberPicker

        picker.visibility = View.VISIBLE
        picker.isFocusable = true
        picker.isFocusableInTouchMode = true

        dialog.setCanceledOnTouchOutside(false)

        tvSure.setOnClickListener {
            if (listener != null) {
                listener!!.onValueSelected(values!![picker.value]!!)
            }
            dialog.dismiss()
        }

        tvCancel.setOnClickListener { dialog.dismiss() }
    }

    /**
     * Kept beside the picker's displayedValues so that Sure can map a position back to its text;
     * null until setValue runs.
     */
    private var values: Array<out String?>? = null

    /**
     * Takes an array of n labels and gives the picker the range 0 to n minus 1; for example, three
     * labels give 0 to 2.
     */
    fun setValue(value: Array<String>) {
        this.values = value
        // The old labels are dropped while the range changes, so the picker never looks up its
        // current value in a shorter array.
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = this.values!!.size - 1
        // The labels are attached only after both bounds are set, so at that point the new array's
        // length matches the range exactly.
        picker.displayedValues = values
    }

    fun showDialog() {
        dialog.show()
    }

    /**
     * Hides without dismissing, as in the date dialog, so the labels and the picker position stay
     * for the next showDialog.
     */
    fun hideDialog() {
        dialog.hide()
    }

    private var listener: ValueSelectListener? = null

    /**
     * Registers the listener that Sure calls, replacing any earlier one.
     */
    fun setOnChangeListener(listener: ValueSelectListener) {
        this.listener = listener
    }

    /**
     * Receives the confirmed label string, not its position in the array.
     */
    interface ValueSelectListener {
        fun onValueSelected(value: String)
    }
}
