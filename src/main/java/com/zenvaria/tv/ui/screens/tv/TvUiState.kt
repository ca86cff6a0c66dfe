package com.zenvaria.tv.ui.screens.tv

import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvSnapshot

/** The Live TV state: the saved account, its last loaded channels and the last load error. */
data class TvUiState(
    val snapshot: IptvSnapshot = IptvSnapshot(),
    val config: IptvConfig = IptvConfig(),
    val error: String? = null,
) {
    val isConfigured: Boolean get() = config.sources.isNotEmpty()
}
