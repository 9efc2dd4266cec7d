/*
 * Stand-in for the heaven7 adapter library's ISelectable (com.heaven7.adapter), which no registry
 * serves: an item that an adapter can mark as selected.
 */
package com.heaven7.adapter;

public interface ISelectable {

    void setSelected(boolean selected);

    boolean isSelected();
}
