package com.zenvaria.tv.data.model

/** A titled row of items, as a catalog shows it. */
data class Category(val id: String, val title: String, val items: List<MediaItem>)
