/*
 * Stand-in for the heaven7 adapter library's header and footer holder (com.heaven7.adapter),
 * which no registry serves: the views a recycler adapter shows before and after its items.
 */
package com.heaven7.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterHelper {

    final List<View> headers = new ArrayList<>();
    final List<View> footers = new ArrayList<>();

    /** The number of footers. */
    public int getFooterViewSize() {
        return footers.size();
    }
}
