package com.zenvaria.tv.ui.screens.tv.live

/** A lock or unlock of a category that waits for the profile PIN; [lock] is the state asked for. */
data class LockedGroupPinAction(val categoryId: String?, val categoryName: String?, val lock: Boolean)
