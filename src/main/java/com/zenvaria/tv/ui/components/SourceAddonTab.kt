package com.zenvaria.tv.ui.components

/** A tab of the source picker, one per add-on. */
data class SourceAddonTab(val id: String)
