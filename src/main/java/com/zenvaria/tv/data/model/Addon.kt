package com.zenvaria.tv.data.model

/** A stream add-on, as the panel's account payload lists it (parsed by Gson). */
data class Addon(val id: String = "", val name: String = "", val url: String = "")
