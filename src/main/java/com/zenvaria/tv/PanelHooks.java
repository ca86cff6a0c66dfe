/*
 * Applies settings pushed in a panel login payload: assigned add-ons and Home Servers are read
 * from the payload or from its nested account_sync_payload JSON, saved to the arvio_panel_session
 * preferences, and applied through repositories from the Hilt singleton component. The applySaved
 * methods replay those saved copies later. Home Servers connect one at a time, with
 * PanelHomeServerContinuation carrying the loop across suspensions. Static fields set by UI code
 * hold the current playlists, the editor index and the panel's display name, which control
 * playlist add and edit requests and displayed names.
 */
package com.zenvaria.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvaria.tv.data.model.Addon;
import com.zenvaria.tv.data.repository.HomeServerRepository;
import com.zenvaria.tv.data.repository.IptvPlaylistEntry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;

public final class PanelHooks {
    /**
     * Last list given to setCurrentPlaylists; while it is null, launchAddPlaylist uses an empty
     * list.
     */
    private static List currentPlaylists;
    /**
     * Zero or more means an existing entry is being edited, so handlePlaylistEditorOpen blocks it;
     * the static default of 0 counts as editing until a negative value is set.
     */
    private static int playlistEditorIndex;
    /**
     * Once non-empty, it marks the whole session as panel-managed and replaces the name of the
     * entry with id list_1.
     */
    private static String primaryDisplayName;

    private PanelHooks() {
    }

    /**
     * Parses a JSON array of Addon objects with Gson and passes the list to the stream
     * repository's replaceSharedAddonsFromCloud. A JSON null gives a null array and returns early;
     * bad JSON or a cast failure is caught and logged.
     */
    public static void applyAddonsJson(Context context, String json) {
        if (context == null || json == null) {
            return;
        }
        try {
            Addon[] parsed = new Gson().fromJson(json, Addon[].class);
            if (parsed == null) {
                return;
            }
            List payloadAddons = Arrays.asList(parsed);
            // Both casts expect the application to be the Hilt-generated class; a
            // ClassCastException lands in the catch below.
            DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl entryPoint = (DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) context.getApplicationContext()).generatedComponent();
            entryPoint.streamRepositoryProvider.get().replaceSharedAddonsFromCloud(payloadAddons, new PanelAddonContinuation());
            // Logged as soon as the call returns, which can be before a suspended import has
            // finished.
            Log.i("ArvioPanel", "[PANEL-ADDONS] importing " + parsed.length + " assigned add-ons");
        } catch (Throwable t) {
            Log.w("ArvioPanel", t);
        }
    }

    /**
     * Provisioning runs only for a real profile: a profile id of null or "default" returns without
     * connecting, and the copy that applyPanelHomeServers saved to prefs is left as it is.
     */
    public static void applyHomeServersJsonIfProfileReady(Context context, String json) {
        if (context == null || json == null) {
            return;
        }
        try {
            JSONArray parsed = new JSONArray(json);
            int len = parsed.length();
            // An empty array such as "[]" returns before the component is even looked up.
            if (len <= 0) {
                return;
            }
            DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl entryPoint = (DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) context.getApplicationContext()).generatedComponent();
            String profile = entryPoint.profileManagerProvider.get().getProfileIdSync();
            if (profile == null || "default".equals(profile)) {
                return;
            }
            HomeServerRepository repo = entryPoint.homeServerRepositoryProvider.get();
            Log.i("ArvioPanel", "[PANEL-HOME] applying " + len + " assigned Home Server(s) to profile " + profile);
            connectHomeServerAt(repo, parsed, 0);
        } catch (Throwable t) {
            Log.w("ArvioPanel", t);
        }
    }

    public static void applyPanelAddons(Context context, JSONObject payload) {
        // The music login receives the payload before the null checks, so it is called even when
        // context or payload is null.
        PanelMusic.acceptLogin(context, payload);
        if (context == null || payload == null) {
            return;
        }
        // Home Servers are handled first and catch their own errors, so a bad home_servers value
        // does not stop the add-on import below.
        PanelHooks.applyPanelHomeServers(context, payload);
        try {
            JSONArray addons = payload.optJSONArray("addons");
            if (addons == null) {
                // When there is no top-level addons array, the nested account_sync_payload string
                // is parsed for one instead; an absent or empty string stops here.
                String rawSync = payload.optString("account_sync_payload", "");
                if (rawSync.length() == 0) {
                    return;
                }
                addons = new JSONObject(rawSync).optJSONArray("addons");
            }
            if (addons == null) {
                return;
            }
            // The array is saved before it is applied, so applySavedPanelAddons can replay the
            // same JSON; apply() writes in the background.
            String addonsJson = addons.toString();
            SharedPreferences prefs = context.getSharedPreferences("arvio_panel_session", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("panel_addons_json", addonsJson);
            edit.apply();
            PanelHooks.applyAddonsJson(context, addonsJson);
        } catch (Throwable t) {
            Log.w("ArvioPanel", t);
        }
    }

    public static void applyPanelHomeServers(Context context, JSONObject payload) {
        if (context == null || payload == null) {
            return;
        }
        try {
            JSONArray homeServers = payload.optJSONArray("home_servers");
            if (homeServers == null) {
                // Same fallback as for add-ons: the nested account_sync_payload is read only when
                // home_servers is missing at the top level.
                String rawSync = payload.optString("account_sync_payload", "");
                if (rawSync.length() == 0) {
                    return;
                }
                homeServers = new JSONObject(rawSync).optJSONArray("home_servers");
            }
            if (homeServers == null) {
                return;
            }
            String json = homeServers.toString();
            SharedPreferences prefs = context.getSharedPreferences("arvio_panel_session", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("panel_home_servers_json", json);
            edit.apply();
            PanelHooks.applyHomeServersJsonIfProfileReady(context, json);
        } catch (Throwable t) {
            Log.w("ArvioPanel", t);
        }
    }

    /**
     * Replays the add-on JSON last saved by applyPanelAddons, and does nothing if none was saved.
     */
    public static void applySavedPanelAddons(Context context) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences("arvio_panel_session", Context.MODE_PRIVATE);
            String data = prefs.getString("panel_addons_json", null);
            if (data == null) {
                return;
            }
            PanelHooks.applyAddonsJson(context, data);
        } catch (Throwable t) {
            Log.w("ArvioPanel", t);
        }
    }

    /**
     * Replays the saved Home Server JSON, which still has to pass the profile check in
     * applyHomeServersJsonIfProfileReady.
     */
    public static void applySavedPanelHomeServers(Context context) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences prefs = context.getSharedPreferences("arvio_panel_session", Context.MODE_PRIVATE);
            String data = prefs.getString("panel_home_servers_json", null);
            if (data == null) {
                return;
            }
            PanelHooks.applyHomeServersJsonIfProfileReady(context, data);
        } catch (Throwable t) {
            Log.w("ArvioPanel", t);
        }
    }

    /**
     * Connects servers[index] and then moves to index + 1, recursing directly when the entry is
     * skipped or the call completes without suspending, and through PanelHomeServerContinuation
     * when it suspends. Example: for three entries where the second has no url, index 0 connects,
     * index 1 is skipped, index 2 connects and index 3 logs completion.
     */
    public static void connectHomeServerAt(HomeServerRepository repo, JSONArray servers, int index) {
        if (repo == null || servers == null) {
            return;
        }
        if (index >= servers.length()) {
            Log.i("ArvioPanel", "[PANEL-HOME] Home Server provisioning complete");
            return;
        }
        JSONObject server = servers.optJSONObject(index);
        if (server == null) {
            PanelHooks.connectHomeServerAt(repo, servers, index + 1);
            return;
        }
        String url = server.optString("url", "");
        if (url.length() == 0) {
            PanelHooks.connectHomeServerAt(repo, servers, index + 1);
            return;
        }
        String username = server.optString("username", "");
        String password = server.optString("password", "");
        // A missing username or password becomes an empty string, and a missing name becomes "Home
        // Server".
        String name = server.optString("name", "Home Server");
        PanelHomeServerContinuation next = new PanelHomeServerContinuation(repo, servers, index + 1);
        Object coroutineResult = repo.connect(url, username, password, name, next);
        // If the call suspended, the continuation carries on with the next entry.
        if (coroutineResult == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return;
        }
        // connect returned a result without suspending, so the continuation will not be resumed
        // and the loop has to go on from here.
        PanelHooks.connectHomeServerAt(repo, servers, index + 1);
    }

    /**
     * Only the entry with id list_1 takes the panel's display name, and only when one is set;
     * every other entry, and list_1 without a name, keeps its stored name. A null entry gives "".
     */
    public static String getPlaylistDisplayName(IptvPlaylistEntry e) {
        if (e == null) {
            return "";
        }
        String id = e.getId();
        if ("list_1".equals(id)) {
            String name = primaryDisplayName;
            if (name != null && name.length() != 0) {
                return name;
            }
        }
        return e.getStoredName();
    }

    /**
     * With an editor index of zero or more it only logs and returns; with a negative index it
     * starts the panel add-playlist flow.
     */
    public static void handlePlaylistEditorOpen() {
        if (playlistEditorIndex >= 0) {
            Log.i("ArvioPanel", "[PANEL-UI] native playlist EDIT modal intercepted and blocked");
            return;
        }
        Log.i("ArvioPanel", "[PANEL-UI] native playlist ADD modal intercepted -> panel DNS login");
        PanelHooks.launchAddPlaylist();
    }

    public static String hideSensitiveForPanel(IptvPlaylistEntry e, String value) {
        // Panel playlists get "" in place of the value, so callers show a blank instead of the
        // stored value.
        return PanelHooks.isPanelPlaylist(e) ? "" : value;
    }

    public static boolean isPanelManagedSession() {
        String name = primaryDisplayName;
        if (name == null || name.length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Once a display name is set, every non-null entry counts as a panel playlist; before that,
     * only ids starting with panel_ or list_, or equal to default, count. E.g. without a name,
     * "list_3" gives true and "my_list" gives false.
     */
    public static boolean isPanelPlaylist(IptvPlaylistEntry e) {
        if (e == null) {
            return false;
        }
        if (PanelHooks.isPanelManagedSession()) {
            return true;
        }
        String id = e.getId();
        return id != null && (id.startsWith("panel_") || id.startsWith("list_") || "default".equals(id));
    }

    public static void launchAddPlaylist() {
        List source = currentPlaylists;
        if (source == null) {
            source = new ArrayList();
        }
        // Invoked at once rather than returned, so the login activity starts right away.
        PanelHooks.makeAddPlaylistClick(source).invoke();
    }

    public static Function0 makeAddPlaylistClick(List src) {
        return new PanelAddPlaylistClick(src);
    }

    public static void setCurrentPlaylists(List playlists) {
        currentPlaylists = playlists;
    }

    public static void setPlaylistEditorIndex(int index) {
        playlistEditorIndex = index;
    }

    public static void setPrimaryDisplayName(String name) {
        // Null or empty names are ignored, so once set the name cannot be cleared through this
        // setter.
        if (name != null && name.length() != 0) {
            primaryDisplayName = name;
        }
    }
}
