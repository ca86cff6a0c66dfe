package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType

// An unresolved external entry, addressed by (type, title, year); resolved via TMDB search.
data class Unresolved(val type: MediaType, val title: String, val year: Int?)
