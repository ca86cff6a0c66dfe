package com.zenvaria.tv.data.model

/** A channel's guide around a moment: the programme on now, the next two and the rest to come. */
data class IptvNowNext(
    val now: IptvProgram? = null,
    val next: IptvProgram? = null,
    val later: IptvProgram? = null,
    val upcoming: List<IptvProgram> = emptyList(),
)

/** From [programs] sorted by start: the one on at [clockMs], then the two after it and all to come. */
fun nowNextAt(programs: List<IptvProgram>, clockMs: Long): IptvNowNext {
    val now = programs.firstOrNull { it.isLive(clockMs) }
    val after = programs.filter { it.startUtcMillis >= (now?.endUtcMillis ?: clockMs) }
    return IptvNowNext(now, after.getOrNull(0), after.getOrNull(1), after)
}
