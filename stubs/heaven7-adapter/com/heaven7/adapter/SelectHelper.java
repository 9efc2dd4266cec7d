/*
 * Stand-in for the heaven7 adapter library's select helper (com.heaven7.adapter), which no
 * registry serves: selects items of an adapter, one at a time or several, marks them through
 * ISelectable and redraws their rows.
 */
package com.heaven7.adapter;

import java.util.ArrayList;
import java.util.List;

public class SelectHelper<T extends ISelectable> {

    static final int SINGLE = 1;

    private final AdapterManager<T> manager;
    private final int selectMode;
    /** Selected positions, in the order they were selected. */
    private final List<Integer> positions = new ArrayList<>();

    SelectHelper(AdapterManager<T> manager, int selectMode) {
        this.manager = manager;
        this.selectMode = selectMode;
    }

    /** Selects the item at this position; in single mode the one selected before is unselected. */
    public void select(int position) {
        if (position < 0 || position >= manager.items.size() || positions.contains(position)) {
            return;
        }
        if (selectMode == SINGLE) {
            clearAllSelected();
        }
        positions.add(position);
        manager.items.get(position).setSelected(true);
        manager.redraw(position);
    }

    /** Unselects the item at this position. */
    public void unselect(int position) {
        if (positions.remove((Integer) position)) {
            manager.items.get(position).setSelected(false);
            manager.redraw(position);
        }
    }

    /** Selects the item at this position, or unselects it when it is selected. */
    public void toggleSelect(int position) {
        if (positions.contains(position)) {
            unselect(position);
        } else {
            select(position);
        }
    }

    /** The selected items, in the order they were selected. */
    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        for (int position : positions) {
            selected.add(manager.items.get(position));
        }
        return selected;
    }

    /** Unselects every selected item and redraws its row. */
    public void clearAllSelected() {
        List<Integer> old = new ArrayList<>(positions);
        clearSelectedState();
        for (int position : old) {
            manager.redraw(position);
        }
    }

    /** Unselects every selected item, leaving the rows to be redrawn by the caller. */
    public void clearSelectedState() {
        for (int position : positions) {
            manager.items.get(position).setSelected(false);
        }
        positions.clear();
    }

    /** Forgets the selection, leaving the items as they are. */
    void forget() {
        positions.clear();
    }

    /** Follows the removal of the item at this position. */
    void removed(int position) {
        positions.remove((Integer) position);
        for (int i = 0; i < positions.size(); i++) {
            if (positions.get(i) > position) {
                positions.set(i, positions.get(i) - 1);
            }
        }
    }
}
