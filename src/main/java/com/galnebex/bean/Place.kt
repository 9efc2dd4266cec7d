/*
 * A place-of-origin category entry: its name serves as the title and place_id as the ID.
 */
package com.galnebex.bean

// 产地
data class Place(var place: String, var place_id: Int, override var choiceStr: String) : AllCategory {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it, and a copy starts unselected.
     */
    private var selected: Boolean = false

    override fun getAnyThing(): String? {
        throw UnsupportedOperationException("not implemented")
    }

    override fun getTitle(): String {
        return place
    }

    override fun getID(): Int {
        return place_id
    }


    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean {
        return selected
    }
}
