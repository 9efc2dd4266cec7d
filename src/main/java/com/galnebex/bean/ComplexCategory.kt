/*
 * Holds five nullable lists of category-related beans in one data object.
 */
package com.galnebex.bean

data class ComplexCategory(
        var categorylist: List<Category>?,
        var winetypelist: List<WineType>?,
        var chateaulist: List<Chateau>?,
        var choicelist: List<ChoiceCategory>?,
        var placelist: List<Place>?) {
}
