/*
 * Keeps a remotely supplied music configuration in shared preferences and applies it in two ways:
 * as a four-bit mask of feature flags held in Compose state, and as a list of addon source URLs
 * installed into the current profile's music repository. acceptLogin and refresh both pass a
 * config object to accept, which stores it and then, on the main thread, recomputes the flags and
 * starts an import. refresh limits network fetches using fetching and lastFetch under the class
 * monitor, and importing keeps one Importer running at a time. Importer handles removals and then
 * additions one repository call at a time, with Callback resuming it after each call and recording
 * which URLs it installed for each profile.
 */
package com.zenvaria.tv;

import android.content.Context;

import com.zenvaria.tv.data.repository.ProfileManager;
import com.zenvaria.tv.music.MusicAddon;
import com.zenvaria.tv.music.MusicRepository;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import protection.strings.runtime.internal.cipher.decoder.Strings;

public final class PanelMusic {
    private static String ENDPOINT = Strings.decrypt("ScKit-74b3e1ac60ab07e9d382faf3170d49ef7e2fa91cc63f57af2db7b7e8555729059be3f9bb32bdcdee562a447386f1e2f912bc8a16462be85690f70a6df0e3e43b42749b4b4d838b1c95b70d32d947346f", "ScKit-fa79689be5535f4e");
    /**
     * Bits 0 and 1 gate the whole import (see isEnabled), and bits 2 and 3 gate further sections.
     * The start value 15 sets all four bits, so everything counts as enabled until a stored config
     * is read. Because this is Compose state, composables that read it recompose when it changes.
     */
    private static final androidx.compose.runtime.MutableState<Integer> enabled = androidx.compose.runtime.SnapshotStateKt.mutableStateOf(15, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
    /**
     * Set while an import pass runs and cleared only through release, which is called on every
     * exit path of applySources and Importer.
     */
    private static boolean importing = false;
    /**
     * Prevents a second fetch from starting while one is running.
     */
    private static boolean fetching = false;
    /**
     * elapsedRealtime at which the last fetch started, with 0 meaning none; refresh uses it for
     * its 30 second throttle.
     */
    private static long lastFetch = 0L;

    /**
     * True when either of the two low bits is set. With the start value, 15 & 3 = 3, so true.
     */
    public static boolean isEnabled() { return (enabled.getValue() & 3) != 0; }

    private static android.content.SharedPreferences prefs(Context c) { return c.getSharedPreferences(Strings.decrypt("ScKit-1c27da296bd6684b1599df3265d9025a223c7435893f62d1a5e10877fbe6debe", "ScKit-fa79689be5535f4e"), Context.MODE_PRIVATE); }

    /**
     * Reaches the Hilt singleton component through the application context. The cast needs the
     * application to be the Hilt-generated class, otherwise it throws ClassCastException.
     */
    private static DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl component(Context c) { return (DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) c.getApplicationContext()).generatedComponent(); }

    /**
     * Stores a non-empty string field from a child object when one is present, then extracts the
     * config, applies it and makes the next refresh go to the network. Any exception, including a
     * JSON parse error, is logged and swallowed.
     */
    public static void acceptLogin(Context c, JSONObject body) {
        try {
            JSONObject child = body.optJSONObject(Strings.decrypt("ScKit-3794c0bf9ce71aa1d7c7b328d99f88c7", "ScKit-fa79689be5535f4e"));
            if (child != null && child.optString(Strings.decrypt("ScKit-4b6fc5ae1cf821dc0e88978166c0ab8a", "ScKit-fa79689be5535f4e")).length() > 0) {
                prefs(c).edit().putString(Strings.decrypt("ScKit-33766057f0bd47857503f9661099a7c3a9800db6a12ab3a4864c3e656fb8c1fe", "ScKit-fa79689be5535f4e"), child.optString(Strings.decrypt("ScKit-4b6fc5ae1cf821dc0e88978166c0ab8a", "ScKit-fa79689be5535f4e"))).apply();
            }
            // The config may sit directly in body or inside a JSON document encoded as a string
            // under a second key. That string is parsed only when body lacks the config key and
            // the string is non-empty.
            JSONObject resolved = body.has(Strings.decrypt("ScKit-1a2dc1edc74719921df08d2a0741aa8c", "ScKit-fa79689be5535f4e")) || body.optString(Strings.decrypt("ScKit-1e9713ecfcec8c4f9d22baccff4efec6c2d2eb80896d4ad6005dd3b954c40a53", "ScKit-fa79689be5535f4e")).length() <= 0 ? body : new JSONObject(body.optString(Strings.decrypt("ScKit-1e9713ecfcec8c4f9d22baccff4efec6c2d2eb80896d4ad6005dd3b954c40a53", "ScKit-fa79689be5535f4e")));
            JSONObject config = resolved.optJSONObject(Strings.decrypt("ScKit-1a2dc1edc74719921df08d2a0741aa8c", "ScKit-fa79689be5535f4e"));
            if (config != null) accept(c.getApplicationContext(), config);
            // Resetting lastFetch to 0 lifts the 30 second throttle, so the refresh below fetches
            // at once unless a fetch is already running.
            synchronized (PanelMusic.class) { lastFetch = 0L; }
            refresh(c);
        } catch (Exception e) {
            android.util.Log.w(Strings.decrypt("ScKit-207361c10d7efdd766459149e725cff8", "ScKit-fa79689be5535f4e"), Strings.decrypt("ScKit-ed12e6fbd61aa95677890ca80777ce9d0158242bd583f37d775ecdc0737b6112dc81204be29b37035df192af15a0920b", "ScKit-fa79689be5535f4e"), e);
        }
    }

    /**
     * Persists the whole config and its visibility flag (default true). It then posts flag
     * recomputation and the import to the main looper, because refresh calls this from its worker
     * thread while the Compose state is written on the main thread.
     */
    private static void accept(Context c, JSONObject config) {
        boolean visible = config.optBoolean(Strings.decrypt("ScKit-e66398d1a5d09ff8c533217a5ec28ba0", "ScKit-fa79689be5535f4e"), true);
        prefs(c).edit()
                .putString(Strings.decrypt("ScKit-8f52a151ff0ff5f586395de20dcfb544dc81204be29b37035df192af15a0920b", "ScKit-fa79689be5535f4e"), config.toString())
                .putBoolean(Strings.decrypt("ScKit-1a3cc58aecd33be420b7a42bc898b871ec5856e074e7f3a3dfbd296586f8a90a", "ScKit-fa79689be5535f4e"), visible)
                .apply();
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> { applyCachedVisibility(c); applySources(c); });
    }

    /**
     * Applies the cached config immediately, then starts a background fetch of a fresh one at most
     * once per 30 seconds. Example: a call 10000 ms after a fetch that started at 0 ms stops after
     * the cached step, while a call at 31000 ms fetches.
     */
    public static void refresh(Context c) {
        Context app = c.getApplicationContext();
        applyCachedVisibility(app);
        applySources(app);
        // fetching and lastFetch are checked and updated under one lock, so two callers cannot
        // both start a thread. lastFetch is set when the fetch starts, so a failed fetch also
        // waits out the 30 seconds.
        synchronized (PanelMusic.class) {
            long now = android.os.SystemClock.elapsedRealtime();
            if (fetching || (lastFetch != 0L && now - lastFetch < 30000L)) return;
            fetching = true;
            lastFetch = now;
        }
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(Strings.decrypt("ScKit-17e479d387d2fc654c936cdb24f27e38340282bc26f1c06bb90d919fdd204512ea57140069974948a8a300121147f48166522405e4e1694fc5c07d03419420c19b4d08080f81fb490fe2424e7e50a562", "ScKit-fdce9821b93367a3")).openConnection();
                // Redirects are not followed, so any non-200 answer, a 3xx included, leaves the
                // config unchanged.
                conn.setConnectTimeout(10000); conn.setReadTimeout(10000); conn.setInstanceFollowRedirects(false);
                conn.setRequestProperty(Strings.decrypt("ScKit-fa26e58186c46f4f085d0b001e4310c2", "ScKit-fdce9821b93367a3"), Strings.decrypt("ScKit-693fa97db70fe3c315232030e0f9647459957710a5f8d223435af0cf66cf1932", "ScKit-fdce9821b93367a3"));
                String stored = prefs(app).getString(Strings.decrypt("ScKit-a01cbddde833df28771c657353d126391296c48d06d6bf094451af381b008a55", "ScKit-fdce9821b93367a3"), "");
                // When a credential was stored, it is sent as a header value after a fixed prefix.
                if (!stored.isEmpty()) conn.setRequestProperty(Strings.decrypt("ScKit-1e58075a0b1ba3886dead441528ddafd", "ScKit-fdce9821b93367a3"), Strings.decrypt("ScKit-a8f02c2042184d9276b1b78426bd0240", "ScKit-fdce9821b93367a3") + stored);
                if (conn.getResponseCode() == 200) {
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    try (java.io.InputStream input = conn.getInputStream()) {
                        byte[] buf = new byte[4096]; int n;
                        // A body over 262144 bytes (256 KiB) aborts with an exception, which the
                        // outer catch logs. The check runs before each write, so the buffer never
                        // passes that limit.
                        while ((n = input.read(buf)) != -1) { if (out.size() + n > 262144) throw new IllegalStateException(Strings.decrypt("ScKit-e3f0a5b5d2903afdd2df351628c79b2c9077d85b52ed1f21e331f934bbcd7558", "ScKit-fdce9821b93367a3")); out.write(buf, 0, n); }
                    }
                    JSONObject body = new JSONObject(new String(out.toByteArray(), Strings.decrypt("ScKit-2d37054b4991d22d603431bcfda4a187", "ScKit-fdce9821b93367a3")));
                    JSONObject config = body.optJSONObject(Strings.decrypt("ScKit-bf78b65f55679b48e3df9185468a9066", "ScKit-fdce9821b93367a3"));
                    // When the fetched config lacks the list entry, the list from the cached
                    // config, or an empty array, is copied in before accept overwrites the cache.
                    // This way a fetch without that entry keeps the cached list instead of
                    // clearing it.
                    if (config != null) { if (!config.has(Strings.decrypt("ScKit-8c1fe0915ccbd24c84587e6ed594a073", "ScKit-fdce9821b93367a3"))) { JSONObject cached = new JSONObject(prefs(app).getString(Strings.decrypt("ScKit-109f7e61257e6969b053f80c48a541e959957710a5f8d223435af0cf66cf1932", "ScKit-fdce9821b93367a3"), Strings.decrypt("ScKit-96a840b67c6fce9c78dfc481b54a6fd8", "ScKit-fdce9821b93367a3"))); config.put(Strings.decrypt("ScKit-8c1fe0915ccbd24c84587e6ed594a073", "ScKit-fdce9821b93367a3"), cached.optJSONArray(Strings.decrypt("ScKit-8c1fe0915ccbd24c84587e6ed594a073", "ScKit-fdce9821b93367a3")) == null ? new JSONArray() : cached.optJSONArray(Strings.decrypt("ScKit-8c1fe0915ccbd24c84587e6ed594a073", "ScKit-fdce9821b93367a3"))); } accept(app, config); }
                }
            } catch (Exception e) { android.util.Log.w(Strings.decrypt("ScKit-c819e13d1bb92a46b6f868eb73990537", "ScKit-fdce9821b93367a3"), Strings.decrypt("ScKit-c410836ff3aa9d7e8105a51ced614b248aaaccb37cf635b3cf8e7a4f7f4bfea8", "ScKit-fdce9821b93367a3"), e); }
            finally { if (conn != null) conn.disconnect(); synchronized (PanelMusic.class) { fetching = false; } }
        }, Strings.decrypt("ScKit-100f7d5a702ede3c7cb7cd2dde892a34509597150c17cb101f852b14c57d3e66", "ScKit-fa79689be5535f4e")).start();
    }

    /**
     * Starts one import pass for the active profile if the flags allow it. Every early return
     * after importing is set calls release, otherwise all later passes would be blocked; on
     * success the Importer calls release when it finishes.
     */
    public static void applySources(Context context) {
        if (!isEnabled()) return;
        synchronized (PanelMusic.class) { if (importing) return; importing = true; }
        try {
            final DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl component = component(context);
            final ProfileManager profiles = component.profileManagerProvider.get();
            final String profile = profiles.getProfileIdSync();
            if (profile == null || profile.isEmpty()) { release(); return; }
            // A missing cached config is parsed from the default string. When the result has no
            // array under the list key, there is nothing to import.
            JSONArray list = new JSONObject(prefs(context).getString(Strings.decrypt("ScKit-8f52a151ff0ff5f586395de20dcfb544dc81204be29b37035df192af15a0920b", "ScKit-fa79689be5535f4e"), Strings.decrypt("ScKit-4ba57489c7cfaf584de41a24066d30ac", "ScKit-fa79689be5535f4e"))).optJSONArray(Strings.decrypt("ScKit-f386da6bb4a9e73965bb1aecf977c513", "ScKit-fa79689be5535f4e"));
            if (list == null) { release(); return; }
            new Importer(context.getApplicationContext(), profiles, component.musicRepositoryProvider.get(), profile, list).next();
        } catch (Exception e) { release(); android.util.Log.w(Strings.decrypt("ScKit-207361c10d7efdd766459149e725cff8", "ScKit-fa79689be5535f4e"), Strings.decrypt("ScKit-4c8c8fb7b660228b1b6242757dadb1e013eb1717ad67adbd0c451d369c7c66f8", "ScKit-fa79689be5535f4e"), e); }
    }

    /**
     * One import pass for one profile. owned maps each source URL this code installed to the addon
     * id the repository returned and is persisted under a per-profile key. urls is the wanted
     * list, and removals holds owned URLs that are no longer wanted.
     */
    private static final class Importer {
        final Context context; final ProfileManager profiles; final MusicRepository repository; final String profile; final String key;
        final JSONObject owned; final ArrayList<String> urls = new ArrayList<>(); final ArrayList<String> removals = new ArrayList<>(); int addIndex = 0; int removeIndex = 0;
        Importer(Context context, ProfileManager profiles, MusicRepository repository, String profile, JSONArray list) throws Exception {
            this.context = context; this.profiles = profiles; this.repository = repository; this.profile = profile; key = Strings.decrypt("ScKit-ea966743321b168ab138285fc158657a911b06b049f42daa41b792c45145ce52", "ScKit-873b87b2290d8f9b") + profile;
            owned = new JSONObject(prefs(context).getString(key, Strings.decrypt("ScKit-b1d2eee99a1d10c28bfc15f824a5ed6b", "ScKit-873b87b2290d8f9b")));
            // Keeps only trimmed entries that start with one of two prefixes and drops duplicates.
            // Example: the same URL listed twice, once with surrounding spaces, is kept once.
            for (int i = 0; i < list.length(); i++) { String url = list.optString(i).trim(); if ((url.startsWith(Strings.decrypt("ScKit-664290436c18853dacbc55f3b30ce18e", "ScKit-873b87b2290d8f9b")) || url.startsWith(Strings.decrypt("ScKit-d808e58121811d24992f6d5a95d87791", "ScKit-873b87b2290d8f9b"))) && !urls.contains(url)) urls.add(url); }
            // Every owned URL missing from the filtered list is scheduled for removal, including
            // URLs the prefix filter dropped.
            Iterator<String> it = owned.keys(); while (it.hasNext()) { String url = it.next(); if (!urls.contains(url)) removals.add(url); }
        }
        /**
         * Makes at most one repository call per invocation, and the Callback calls next again
         * afterwards, so calls run strictly one after another: all removals first, then additions.
         */
        void next() {
            // Ends the pass if the active profile has changed or the flags were turned off since
            // the pass started.
            if (!profile.equals(profiles.getProfileIdSync()) || !PanelMusic.isEnabled()) { PanelMusic.release(); return; }
            try {
                // A continuation-passing call returns COROUTINE_SUSPENDED when it will resume the
                // callback later. Any other return value is the finished result, so the callback
                // is resumed here directly to keep the chain going.
                if (removeIndex < removals.size()) { String url = removals.get(removeIndex++); Callback callback = new Callback(this, url, true); Object result = repository.removeAddon(owned.optString(url), callback); if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) callback.resumeWith(result); return; }
                // URLs already present in owned are skipped, so each URL is added only once per
                // profile across passes.
                while (addIndex < urls.size()) { String url = urls.get(addIndex++); if (owned.has(url)) continue; Callback callback = new Callback(this, url, false); Object result = repository.addAddon(url, callback); if (result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) callback.resumeWith(result); return; }
                // Reached once both lists are exhausted.
                PanelMusic.release();
            } catch (Exception e) { android.util.Log.w(Strings.decrypt("ScKit-a3c58a4baa4df96eab74e17e16ea9139", "ScKit-d867519cdd31a13a"), Strings.decrypt("ScKit-0bf42d1cab9d8c34e2af1d1c8145e7ddcb92611564736e68e8e1dcaeb5ab43a9", "ScKit-d867519cdd31a13a"), e); next(); }
        }
    }

    /**
     * Continuation passed to the repository's suspend functions. On failure it logs and leaves
     * owned unchanged, so a failed add is retried on a later pass and a failed removal stays
     * scheduled. In both cases next still moves on, because the indexes were advanced before the
     * call.
     */
    private static final class Callback implements Continuation<Object> {
        final Importer importer; final String url; final boolean removing;
        Callback(Importer importer, String url, boolean removing) { this.importer = importer; this.url = url; this.removing = removing; }
        /**
         * With an empty context there is no dispatcher, so resumption runs on whichever thread the
         * repository resumes on.
         */
        @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        @Override public void resumeWith(Object result) {
            // A non-null throwable from ResultFailure.of sends the result down the logging branch.
            Throwable error = ResultFailure.of(result);
            String tag = Strings.decrypt("ScKit-b2ba9ca0aba2b8fe9be62ccaee885ecb", "ScKit-85310dda5d4f442d");
            if (error != null) android.util.Log.w(tag, Strings.decrypt("ScKit-8e463420c9f38c41f4cc8533fadacaab5091daa915d47279d0b6fdd09702ea4bb3f19003f1bbcf44d6a8a82c89e482dd", "ScKit-85310dda5d4f442d"), error);
            else try {
                // A removal deletes the URL from owned. An add records the returned id only when
                // the result is a MusicAddon, so any other result leaves nothing to remove on
                // later passes.
                if (removing) importer.owned.remove(url);
                else if (result instanceof MusicAddon) importer.owned.put(url, ((MusicAddon) result).getId());
                // The whole map is rewritten after every step, so an interrupted pass keeps the
                // work it has done.
                prefs(importer.context).edit().putString(importer.key, importer.owned.toString()).apply();
            } catch (Exception e) { android.util.Log.w(tag, Strings.decrypt("ScKit-08057cd79bf3e78274d2341efa36b47a71f07e3e74d24c5ff426c9167ed50f58588ed6eb729bed748918311be5c09e66", "ScKit-85310dda5d4f442d"), e); }
            importer.next();
        }
    }

    /**
     * Synchronized and static, so it uses the same class monitor as the guarded blocks above.
     */
    private static synchronized void release() { importing = false; }

    private static String normalized(String value) { String url = value.trim(); if (url.endsWith(Strings.decrypt("ScKit-74cb23c43b65c8d8b5141104f6dbf8bc", "ScKit-fa79689be5535f4e"))) url = url.substring(0, url.length() - 14); while (url.endsWith(Strings.decrypt("ScKit-11905dee51e79b3f40cc02dbacc1d40e", "ScKit-fa79689be5535f4e"))) url = url.substring(0, url.length() - 1); return url; }

    /**
     * Rebuilds the four-bit mask from the cached config. Bits 0 and 1 default to the visibility
     * flag, and bits 2 and 3 default to true. Example: a config holding only visibility false
     * gives 0|0|4|8 = 12, so isEnabled is false (12 & 3 = 0) while the sections on bits 2 and 3
     * stay on. A config that fails to parse leaves the mask unchanged.
     */
    public static void applyCachedVisibility(Context context) { try { JSONObject config = new JSONObject(prefs(context).getString(Strings.decrypt("ScKit-8f52a151ff0ff5f586395de20dcfb544dc81204be29b37035df192af15a0920b", "ScKit-fa79689be5535f4e"), Strings.decrypt("ScKit-4ba57489c7cfaf584de41a24066d30ac", "ScKit-fa79689be5535f4e"))); boolean visible = config.optBoolean(Strings.decrypt("ScKit-e66398d1a5d09ff8c533217a5ec28ba0", "ScKit-fa79689be5535f4e"), true); enabled.setValue(
                    (config.optBoolean(Strings.decrypt("ScKit-ad6e12302acae7d11561bf1c648f7275", "ScKit-fa79689be5535f4e"), visible) ? 1 : 0)
                    | ((config.optBoolean(Strings.decrypt("ScKit-9098b51afa1d916387cdc512364784cc", "ScKit-fa79689be5535f4e"), visible) ? 1 : 0) << 1)
                    | ((config.optBoolean(Strings.decrypt("ScKit-6ea115256d8f0ddc014cea506631b5e8", "ScKit-fa79689be5535f4e"), true) ? 1 : 0) << 2)
                    | ((config.optBoolean(Strings.decrypt("ScKit-da8bdd284d4b833054e71ef7e23bd841eaf07332006be120cb5cae12ce723315", "ScKit-fa79689be5535f4e"), true) ? 1 : 0) << 3)
            ); } catch (Exception ignored) {} }
    /**
     * Maps four known section names to the bits 1, 2, 4 and 8. Any other name, null included,
     * counts as enabled.
     */
    public static boolean isSectionEnabled(String section) {
        int bit;
        if (Strings.decrypt("ScKit-1a2dc1edc74719921df08d2a0741aa8c", "ScKit-fa79689be5535f4e").equals(section)) bit = 1;
        else if (Strings.decrypt("ScKit-1e6130a0d178caeac198024b65f25b35", "ScKit-fa79689be5535f4e").equals(section)) bit = 2;
        else if (Strings.decrypt("ScKit-a75ed386419ddc32aecbf6170de4ac3b", "ScKit-fa79689be5535f4e").equals(section)) bit = 4;
        else if (Strings.decrypt("ScKit-32503133c02dd488d2518dbf18d76b7f", "ScKit-fa79689be5535f4e").equals(section)) bit = 8;
        else return true;
        return (enabled.getValue() & bit) != 0;
    }
}
