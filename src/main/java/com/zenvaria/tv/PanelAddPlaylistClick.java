/*
 * Click action that passes a copy of the current playlists to PanelLoginActivity through its
 * static pendingPlaylists field, then starts that activity in add mode from the application
 * context.
 */
package com.zenvaria.tv;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PanelAddPlaylistClick implements Function0 {
    private final List playlists;

    public PanelAddPlaylistClick(List playlists) {
        this.playlists = playlists;
    }

    @Override
    public Object invoke() {
        // Set before startActivity, so the field is already filled when the launch is requested;
        // the ArrayList copy keeps later changes to the source list out of it.
        PanelLoginActivity.pendingPlaylists = new ArrayList<>(this.playlists);
        Context applicationContext = ZenvariaApplication.Companion.getInstance();
        Intent launchIntent = new Intent(applicationContext, PanelLoginActivity.class);
        launchIntent.putExtra("add_mode", true);
        // Required here because the activity is started from the application context rather than
        // from an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(launchIntent);
        // Function0 from Kotlin expects a value back, and Unit stands in for no result.
        return Unit.INSTANCE;
    }
}
