package com.zenvaria.tv.ui.screens.tv.live

// Passes once the observed sports work slot flag is true.
internal val awaitSportsWorkSlotCheck: suspend (Boolean) -> Boolean = { it }
