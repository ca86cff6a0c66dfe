package com.zenvaria.tv.data.model

/** A viewer profile; [pin] guards its locked categories and is null when none is set. */
data class Profile(val id: String, val name: String, val pin: String? = null)
