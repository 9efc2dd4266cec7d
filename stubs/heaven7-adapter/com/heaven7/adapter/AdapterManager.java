/*
 * Stand-in for the heaven7 adapter library's AdapterManager (com.heaven7.adapter), which no
 * registry serves: holds an adapter's items (its own copy of the list it is given), changes them
 * and redraws the adapter, and hands out the adapter's select helper and footer count.
 */
package com.heaven7.adapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterManager<T extends ISelectable> {

    final List<T> items = new ArrayList<>();
    final HeaderFooterHelper headerFooter = new HeaderFooterHelper();
    private final SelectHelper<T> selectHelper;

    AdapterManager(List<T> data, int selectMode) {
        if (data != null) {
            items.addAll(data);
        }
        selectHelper = new SelectHelper<>(this, selectMode);
    }

    /** Redraws the whole adapter. */
    abstract void redrawAll();

    /** Redraws the row of the item at this position. */
    abstract void redraw(int position);

    public void replaceAllItems(List<T> data) {
        items.clear();
        selectHelper.forget();
        if (data != null) {
            items.addAll(data);
        }
        redrawAll();
    }

    public void removeItem(int position) {
        items.remove(position);
        selectHelper.removed(position);
        redrawAll();
    }

    public void removeItem(T item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            removeItem(position);
        }
    }

    /** Puts the item at this position in place of the one there. */
    public void setItem(int position, T item) {
        items.set(position, item);
        redraw(position);
    }

    /** Removes every item. */
    public void clearItems() {
        items.clear();
        selectHelper.forget();
        redrawAll();
    }

    /** Redraws the row of the item at this position. */
    public void notifyItemChanged(int position) {
        redraw(position);
    }

    /** Redraws every row. */
    public void notifyDataSetChanged() {
        redrawAll();
    }

    /** The select helper. */
    public SelectHelper<T> getSelectHelper() {
        return selectHelper;
    }

    /** The headers and footers. */
    public HeaderFooterHelper getHeaderFooterHelper() {
        return headerFooter;
    }
}
