package com.zenvaria.tv.data.repository

import android.content.Context
import com.zenvaria.tv.PanelLoginActivity

/** The active viewer profile; its id is "default" until a profile is picked. */
class ProfileManager(private val context: Context) {
    private val prefs get() = context.getSharedPreferences("profile_manager", Context.MODE_PRIVATE)

    fun getProfileIdSync(): String? = prefs.getString("active_profile_id", "default")

    /** Switches to the profile [id] and lets the panel sign-in replay what waited for a profile. */
    fun setActiveProfile(id: String) {
        prefs.edit().putString("active_profile_id", id).apply()
        PanelLoginActivity.onProfileActivated(context, id)
    }
}
