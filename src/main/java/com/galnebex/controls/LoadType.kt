/*
 * Footer styles for LoadSwipeRefreshLayout.setAdapter; AUTO_LOAD is the default.
 */
package com.galnebex.controls

enum class LoadType {
    AUTO_LOAD,
    MANUAL_LOAD,
    USE_PICTURE
}
