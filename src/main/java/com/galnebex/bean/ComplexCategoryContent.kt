/*
 * Pairs two nullable Category lists, one named for titles and one for content.
 */
package com.galnebex.bean

data class ComplexCategoryContent(var listTitle: List<Category>?, var listContent: List<Category>?) {
}
