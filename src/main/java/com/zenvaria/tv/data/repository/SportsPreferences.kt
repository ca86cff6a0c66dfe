package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.Gson
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsReminder
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The sports settings, kept in the app's shared preferences: score alerts, event reminders and
 * followed teams or competitions. The event being watched is kept in memory only.
 */
class SportsPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("sports_preferences", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val writeLock = Mutex()

    @Volatile var watchingEventId: String? = null
        private set

    val scoreAlerts: Boolean get() = prefs.getBoolean("score_alerts", false)

    fun reminders(): List<SportsReminder> = read("reminders", Array<SportsReminder>::class.java)

    fun follows(): List<SportsFollow> = read("follows", Array<SportsFollow>::class.java)

    suspend fun setScoreAlerts(enabled: Boolean) {
        writeLock.withLock { prefs.edit().putBoolean("score_alerts", enabled).commit() }
    }

    /** Follows [follow], or unfollows it when it is followed already. */
    suspend fun toggleFollow(follow: SportsFollow) {
        writeLock.withLock {
            val current = follows()
            write("follows", if (follow in current) current - follow else current + follow)
        }
    }

    /** Rewrites the reminders through [transform]; concurrent updates run one after another. */
    suspend fun updateReminders(transform: (List<SportsReminder>) -> List<SportsReminder>) {
        writeLock.withLock { write("reminders", transform(reminders())) }
    }

    fun setWatchingEvent(eventId: String?) {
        watchingEventId = eventId
    }

    private fun <T> read(key: String, type: Class<Array<T>>): List<T> =
        prefs.getString(key, null)?.let { gson.fromJson(it, type).toList() }.orEmpty()

    private fun write(key: String, items: List<Any>) {
        prefs.edit().putString(key, gson.toJson(items)).commit()
    }
}
