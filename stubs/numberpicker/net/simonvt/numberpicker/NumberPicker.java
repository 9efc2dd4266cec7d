/*
 * Stand-in for Simon Vig's NumberPicker (net.simonvt.numberpicker), which no registry serves: the
 * backport of the platform picker, so this one hands everything on to android.widget.NumberPicker.
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
