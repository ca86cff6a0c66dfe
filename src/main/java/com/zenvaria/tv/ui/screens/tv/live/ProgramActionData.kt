package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvProgram

/** The guide programme whose action dialog is open, and its channel. */
data class ProgramActionData(val channel: EnrichedChannel, val program: IptvProgram)
