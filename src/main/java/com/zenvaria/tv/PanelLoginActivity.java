/*
 * Hosts the panel login screen and turns a host, username and password into a stored IPTV config.
 * onCreate builds the layout, may keep it hidden until showLoginUi, and starts a background load.
 * completeLogin then takes one of three paths, chosen by an intent extra, the autoLogin field and
 * the current profile id. Credentials are persisted in SharedPreferences either as the active
 * session or as a pending playlist, and the static onProfileActivated later replays a pending one
 * through the repository. The static pendingSaving flag and pendingPlaylists list carry state
 * between these calls and across activity instances.
 */
package com.zenvaria.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvaria.tv.data.repository.IptvPlaylistEntry;
import com.zenvaria.tv.data.repository.IptvRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import textcipher.runtime.crypto.keys.decode.support.StringDecryptor;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class PanelLoginActivity extends Activity {
  /**
   * Set before a pending config save starts and reset by clearPendingPlaylist or
   * pendingSaveFailed, so onProfileActivated never starts a second save while one is in flight.
   */
  public static boolean pendingSaving;
  /**
   * Playlists collected before the current one. The settings path of completeLogin copies them in
   * front of the new entry and then sets this to null, so each list is merged only once.
   */
  public static List pendingPlaylists;

  /**
   * Indexed in step with the spinner positions, since selectedPortal reads it by the spinner's
   * selected index.
   */
  public ArrayList<Portal> portals;
  public Spinner spinner;
  public EditText username;
  public EditText password;
  public Button button;
  public TextView status;
  public CheckBox showPasswordBox;
  public View rootView;

  /**
   * When true and the intent lacks the extra, completeLogin saves the session and opens the main
   * screen without writing a config to the repository.
   */
  public boolean autoLogin;

  public int rotationOrientation;
  public int rotationWidth;
  public int rotationHeight;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.portals = new ArrayList<>();
    FrameLayout layout = new FrameLayout(this);
    this.rootView = layout;
    // The view starts invisible only when the intent lacks the boolean extra and the session flag
    // that savePanelSession writes under the same key was stored earlier. showLoginUi reveals it
    // later.
    if (!this.getIntent().getBooleanExtra(
        StringDecryptor.decrypt("ScKit-c5118aefdd5125314a0893fe89e642e3", "ScKit-e83193be44b8c796"), false)
        && this.getPanelPrefs().getBoolean(
            StringDecryptor.decrypt("ScKit-8c468d3e0917a27e81a3ce73cf177083", "ScKit-e83193be44b8c796"), false)) {
      layout.setVisibility(View.INVISIBLE);
    }
    layout.setBackgroundColor(0xFF080D12);
    StreamflixLoginUi.build(this, layout);
    // The loader starts only after build has filled the layout.
    new PanelLoginActivity.LoadTask(this).execute();
  }

  @Override
  protected void onStop() {
    // The QR login is asked to close both when the screen stops and again when it is destroyed.
    LocalQrLogin.closeFor(this);
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    LocalQrLogin.closeFor(this);
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Called only for configuration changes this activity handles itself, and layout adjustment is
    // delegated to LoginRotation.
    LoginRotation.refresh(this);
  }

  public void completeLogin(String host, String username, String password, String playlistName) {
    DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl component =
        (DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) this.getApplication()).generatedComponent();
    // The same boolean extra as in onCreate selects the path. When it is absent, this is a primary
    // login that also saves the session. When it is present, a playlist entry is appended instead.
    boolean addingFromSettings = this.getIntent().getBooleanExtra(
        StringDecryptor.decrypt("ScKit-c5118aefdd5125314a0893fe89e642e3", "ScKit-e83193be44b8c796"), false);
    if (!addingFromSettings) {
      this.savePanelSession(host, username, password, playlistName);
    }

    String separator = StringDecryptor.decrypt("ScKit-e461605ed019c2f4d437625e1d9060ef", "ScKit-e83193be44b8c796");
    // Joins host, username and password with one separator, and the result is passed as both of
    // the first two saveConfig arguments.
    String config = host + separator + username + separator + password;
    IptvRepository repository = component.iptvRepositoryProvider.get();

    if (!addingFromSettings) {
      if (!this.autoLogin) {
        String profileId = component.profileManagerProvider.get().getProfileIdSync();
        // For one fixed profile id the login is not written to the repository yet.
        // markPendingPlaylist stores it so that onProfileActivated can replay it once another
        // profile becomes active.
        if (StringDecryptor.decrypt("ScKit-93560d2794702ffeaf0a4a9d1a85d784", "ScKit-e83193be44b8c796").equals(profileId)) {
          this.markPendingPlaylist(host, username, password, playlistName);
          this.openMain();
          return;
        }

        // When the save completes without suspending, the refresh starts right away.
        if (repository.saveConfig(config, config, new PanelLoginActivity.SaveContinuation(this)) != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
          PanelIptvRefresh.start(this, true);
        }
        return;
      }

      Log.i(StringDecryptor.decrypt("ScKit-e85a5711de3598e71ed8403e8ea0191c", "ScKit-e83193be44b8c796"),
          StringDecryptor.decrypt("ScKit-526160625b7beb40d99651315105903a071725fad289649f0c760aa7a6ecf7056365f770be594111dd998938b7c5d613d0683a48f3c4d6bb75d1a0071dfb7e8d", "ScKit-e83193be44b8c796"));
      this.openMain();
    } else {
      // Settings path: the new entry is appended after any pendingPlaylists, so two pending
      // entries give a list of three.
      List playlists = new ArrayList();
      List pending = pendingPlaylists;
      if (pending != null) {
        playlists.addAll(pending);
      }

      // The id is a fixed prefix followed by the current epoch milliseconds, so two entries added
      // in the same millisecond would share an id.
      playlists.add(new IptvPlaylistEntry(
          StringDecryptor.decrypt("ScKit-198978cd479d1935b1c624077470db8a", "ScKit-e83193be44b8c796") + System.currentTimeMillis(),
          playlistName,
          config,
          config,
          true,
          Collections.singletonList(config),
          true,
          true,
          true,
          true,
          true));
      // Cleared before the save is attempted, so a later call does not merge these entries again.
      pendingPlaylists = null;
      if (component.iptvRepositoryProvider.get().savePlaylists(playlists, new PanelLoginActivity.SaveContinuation(this)) != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
        PanelIptvRefresh.start(this, true);
      }
    }
  }

  /**
   * onCreate, completeLogin, markPendingPlaylist and savePanelSession all read or write this file.
   */
  public SharedPreferences getPanelPrefs() {
    return this.getSharedPreferences(
        StringDecryptor.decrypt("ScKit-2b79dde0108e649668434e2ebcd0d6a444bb524feb83d645c6993c610e859c8e", "ScKit-e83193be44b8c796"),
        Context.MODE_PRIVATE);
  }

  /**
   * Writes a pending flag and the four values with apply, which commits to disk asynchronously.
   * onProfileActivated reads them back later.
   */
  public void markPendingPlaylist(String host, String username, String password, String playlistName) {
    SharedPreferences.Editor editor = this.getPanelPrefs().edit();
    editor.putBoolean(
        StringDecryptor.decrypt("ScKit-a0be75b39f4dc14ba0bdc7cb3bab0ea740a2a122b5566f6dd4369a6f102c3597", "ScKit-e83193be44b8c796"),
        true);
    editor.putString(StringDecryptor.decrypt("ScKit-a9d4e994d430f5ba24fdd569231b299b", "ScKit-e83193be44b8c796"), host);
    editor.putString(
        StringDecryptor.decrypt("ScKit-6c0e0872cbc62f6f2523b55926928c3b40a2a122b5566f6dd4369a6f102c3597", "ScKit-e83193be44b8c796"),
        username);
    editor.putString(
        StringDecryptor.decrypt("ScKit-74b3c9dd1e5d8497a836178b061902f240a2a122b5566f6dd4369a6f102c3597", "ScKit-e83193be44b8c796"),
        password);
    editor.putString(StringDecryptor.decrypt("ScKit-5267607cf2c9fdf696da0c9e3971137d", "ScKit-e83193be44b8c796"), playlistName);
    editor.apply();
  }

  /**
   * Resets pendingSaving, clears the pending flag and removes the stored values. It opens
   * preferences by name from any Context, so static callers need no activity.
   */
  public static void clearPendingPlaylist(Context context) {
    pendingSaving = false;
    SharedPreferences prefs = context.getSharedPreferences(
        StringDecryptor.decrypt("ScKit-74cc2819c67bce2e465ad1fdb950cf0b136f1e7ad89e36caa232609600fba086", "ScKit-53d2bc9e43d5f635"),
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(
        StringDecryptor.decrypt("ScKit-a18aa5bf147caf39f2c3dbb31af934bb68aa73fa4bec6f17479d43ecdfdf7694", "ScKit-53d2bc9e43d5f635"),
        false);
    editor.remove(StringDecryptor.decrypt("ScKit-6a22e946a2bfe63478c0c5bee1cf1ddc", "ScKit-53d2bc9e43d5f635"));
    editor.remove(
        StringDecryptor.decrypt("ScKit-cdcde964310b3453aa348fea42e3114068aa73fa4bec6f17479d43ecdfdf7694", "ScKit-53d2bc9e43d5f635"));
    editor.remove(
        StringDecryptor.decrypt("ScKit-d9dab6b577016f39748c54ae3c41ca4668aa73fa4bec6f17479d43ecdfdf7694", "ScKit-53d2bc9e43d5f635"));
    editor.remove(StringDecryptor.decrypt("ScKit-6194eb6e7d0d085638853cb58615ffc7", "ScKit-53d2bc9e43d5f635"));
    editor.apply();
  }

  public static void onProfileActivated(Context context, String profileId) {
    // Nothing happens for a null context or profile id, or for one fixed profile id.
    if (context != null && profileId != null && !StringDecryptor.decrypt("ScKit-82318e9d6d8eb1e752339d3a40cfadb3", "ScKit-53d2bc9e43d5f635").equals(profileId)) {
      // Saved panel addons and home servers are applied on every qualifying activation, before any
      // pending save and whether or not one exists.
      PanelHooks.applySavedPanelAddons(context);
      PanelHooks.applySavedPanelHomeServers(context);
      if (!pendingSaving) {
        try {
          SharedPreferences prefs = context.getSharedPreferences(
              StringDecryptor.decrypt("ScKit-74cc2819c67bce2e465ad1fdb950cf0b136f1e7ad89e36caa232609600fba086", "ScKit-53d2bc9e43d5f635"),
              Context.MODE_PRIVATE);
          boolean hasPending = prefs.getBoolean(
              StringDecryptor.decrypt("ScKit-a18aa5bf147caf39f2c3dbb31af934bb68aa73fa4bec6f17479d43ecdfdf7694", "ScKit-53d2bc9e43d5f635"),
              false);
          if (hasPending) {
            String host = prefs.getString(StringDecryptor.decrypt("ScKit-6a22e946a2bfe63478c0c5bee1cf1ddc", "ScKit-53d2bc9e43d5f635"), null);
            String username = prefs.getString(
                StringDecryptor.decrypt("ScKit-cdcde964310b3453aa348fea42e3114068aa73fa4bec6f17479d43ecdfdf7694", "ScKit-53d2bc9e43d5f635"),
                null);
            String password = prefs.getString(
                StringDecryptor.decrypt("ScKit-d9dab6b577016f39748c54ae3c41ca4668aa73fa4bec6f17479d43ecdfdf7694", "ScKit-53d2bc9e43d5f635"),
                null);
            // If the pending flag is set but any value is missing, the flag stays set and nothing
            // is saved.
            if (host != null && username != null && password != null) {
              String separator = StringDecryptor.decrypt("ScKit-596e1a502d562fb7e1c517e1ac24b0d9", "ScKit-53d2bc9e43d5f635");
              String config = host + separator + username + separator + password;
              // Set before the call, so an activation that arrives during the save skips this
              // block.
              pendingSaving = true;
              DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl component =
                  (DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl) ((Hilt_ZenvariaApplication) context.getApplicationContext()).generatedComponent();
              IptvRepository repository = component.iptvRepositoryProvider.get();
              // When the save completes synchronously, the pending data is cleared here and the
              // refresh starts with false. A suspended save hands completion to
              // PendingSaveContinuation.
              if (repository.saveConfig(config, config, new PanelLoginActivity.PendingSaveContinuation(context)) != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                clearPendingPlaylist(context);
                PanelIptvRefresh.start(context, false);
              }
            }
          }
        } catch (Throwable ignored) {
          pendingSaveFailed();
        }
      }
    }
  }

  public static void pendingSaveFailed() {
    pendingSaving = false;
  }

  /**
   * Stores the session flag that onCreate checks, plus the four values, then passes the display
   * name to PanelHooks.
   */
  public void savePanelSession(String host, String username, String password, String displayName) {
    SharedPreferences.Editor editor = this.getPanelPrefs().edit();
    editor.putBoolean(StringDecryptor.decrypt("ScKit-8c468d3e0917a27e81a3ce73cf177083", "ScKit-e83193be44b8c796"), true);
    editor.putString(StringDecryptor.decrypt("ScKit-a9278133ded566f67043a35e15edb603", "ScKit-e83193be44b8c796"), host);
    editor.putString(StringDecryptor.decrypt("ScKit-25d27df2ee21441fbf8facbf03b87afa", "ScKit-e83193be44b8c796"), username);
    editor.putString(StringDecryptor.decrypt("ScAjt-7d658760006207343ey8eue5a8s5wp28", "ScKit-e83193be44b8c796"), password);
    editor.putString(StringDecryptor.decrypt("ScKit-4ddcc7a37fc32869fbd45203c8b63d39", "ScKit-e83193be44b8c796"), displayName);
    editor.apply();
    PanelHooks.setPrimaryDisplayName(displayName);
  }

  /**
   * Without the extra, it launches MainActivity and finishes. With the extra, it only finishes and
   * returns to the caller.
   */
  public void openMain() {
    if (!this.getIntent().getBooleanExtra(
        StringDecryptor.decrypt("ScKit-c5118aefdd5125314a0893fe89e642e3", "ScKit-e83193be44b8c796"), false)) {
      Intent intent = new Intent(this, MainActivity.class);
      // An existing MainActivity in the task is brought forward and the activities above it are
      // cleared.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      this.startActivity(intent);
      this.finish();
    } else {
      this.finish();
    }
  }

  public PanelLoginActivity.Portal selectedPortal() {
    int position = this.spinner.getSelectedItemPosition();
    // Returns null when the spinner has no selection, which Spinner reports as -1, or when its
    // index is past the end of the portal list.
    return position >= 0 && position < this.portals.size()
        ? this.portals.get(position)
        : null;
  }

  public void showLoginUi() {
    if (this.rootView != null) {
      this.rootView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Rounds to the nearest pixel. Value 12 at density 2.0 gives 24.5, which the cast truncates to
   * 24. Value 1 at density 1.5 gives 2.0, so 2.
   */
  private int dp(int value) {
    return (int) (value * this.getResources().getDisplayMetrics().density + 0.5F);
  }

  private GradientDrawable rounded(int color, int strokeColor, int radiusDp) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setCornerRadius(this.dp(radiusDp));
    // A stroke color of 0 means no border is drawn, as for the unfocused button.
    if (strokeColor != 0) {
      drawable.setStroke(this.dp(1), strokeColor);
    }
    return drawable;
  }

  private StateListDrawable fieldBackground() {
    // The focused state must be added before the empty state set, because StateListDrawable uses
    // the first matching entry and the empty set matches every state.
    StateListDrawable drawable = new StateListDrawable();
    GradientDrawable focused = this.rounded(0xFF121D25, 0xFF00D2C4, 12);
    drawable.addState(new int[]{android.R.attr.state_focused}, focused);
    GradientDrawable normal = this.rounded(0xFF121D25, 0xFF33434E, 12);
    drawable.addState(new int[0], normal);
    return drawable;
  }

  private StateListDrawable buttonBackground() {
    StateListDrawable drawable = new StateListDrawable();
    GradientDrawable focused = this.rounded(0xFF15D7C8, 0xFF00D2C4, 12);
    drawable.addState(new int[]{android.R.attr.state_focused}, focused);
    // Only focus changes the button's look. When unfocused, it gets a darker fill with no border.
    GradientDrawable normal = this.rounded(0xFF06B9AC, 0, 12);
    drawable.addState(new int[0], normal);
    return drawable;
  }

  /** A service of the panel: its name in the spinner and the IPTV host its accounts sign in to. */
  public static final class Portal {
    public final String name;
    public final String host;

    public Portal(String name, String host) {
      this.name = name;
      this.host = host;
    }
  }

  /**
   * Loads the sign-in service's list of services into the spinner and enables the form. A stored
   * session (without the add extra) then fills the form and signs in again by itself.
   */
  public static final class LoadTask extends AsyncTask<Void, Void, Object> {
    private final PanelLoginActivity act;

    public LoadTask(PanelLoginActivity act) {
      this.act = act;
    }

    @Override
    protected Object doInBackground(Void... ignored) {
      try {
        return PanelSignInService.services();
      } catch (Exception error) {
        Log.w("PanelLogin", "services failed to load", error);
        return error;
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
      if (!(result instanceof List)) {
        act.status.setText("Unable to connect. Please try again later.");
        act.showLoginUi();
        return;
      }
      act.portals.clear();
      act.portals.addAll((List<Portal>) result);
      List<String> names = new ArrayList<>();
      for (Portal portal : act.portals) {
        names.add(portal.name);
      }
      ArrayAdapter<String> adapter = new ArrayAdapter<>(act, android.R.layout.simple_spinner_item, names);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      act.spinner.setAdapter(adapter);
      act.spinner.setEnabled(true);
      act.button.setEnabled(true);
      act.status.setText("Choose a service to continue");

      SharedPreferences prefs = act.getPanelPrefs();
      if (!act.getIntent().getBooleanExtra(
          StringDecryptor.decrypt("ScKit-c5118aefdd5125314a0893fe89e642e3", "ScKit-e83193be44b8c796"), false)
          && prefs.getBoolean(StringDecryptor.decrypt("ScKit-8c468d3e0917a27e81a3ce73cf177083", "ScKit-e83193be44b8c796"), false)) {
        act.autoLogin = true;
        act.username.setText(prefs.getString(StringDecryptor.decrypt("ScKit-25d27df2ee21441fbf8facbf03b87afa", "ScKit-e83193be44b8c796"), ""));
        act.password.setText(prefs.getString(StringDecryptor.decrypt("ScAjt-7d658760006207343ey8eue5a8s5wp28", "ScKit-e83193be44b8c796"), ""));
        String service = prefs.getString(StringDecryptor.decrypt("ScKit-4ddcc7a37fc32869fbd45203c8b63d39", "ScKit-e83193be44b8c796"), null);
        for (int i = 0; i < act.portals.size(); i++) {
          if (act.portals.get(i).name.equals(service)) {
            act.spinner.setSelection(i);
          }
        }
        act.button.performClick();
      }
    }
  }

  /**
   * Sign in: checks the form, signs in at the panel's service off the main thread, applies the
   * account's payload and completes the login. A failed automatic sign-in shows the form.
   */
  public static final class LoginClick implements View.OnClickListener {
    private final PanelLoginActivity act;

    public LoginClick(PanelLoginActivity act) {
      this.act = act;
    }

    /** Enables or disables the form while a sign-in runs. */
    static void enableForm(PanelLoginActivity act, boolean enabled) {
      act.spinner.setEnabled(enabled);
      act.username.setEnabled(enabled);
      act.password.setEnabled(enabled);
      act.button.setEnabled(enabled);
      act.button.setText(enabled ? "Sign in" : "Signing in\u2026");
    }

    @Override
    public void onClick(View view) {
      final Portal portal = act.selectedPortal();
      if (portal == null) {
        act.status.setText(LoginErrorMessages.safe("Please select a service"));
        return;
      }
      final String user = act.username.getText().toString().trim();
      final String pass = act.password.getText().toString();
      if (user.isEmpty() || pass.isEmpty()) {
        act.status.setText(LoginErrorMessages.safe("Username and password are required"));
        return;
      }
      enableForm(act, false);
      act.status.setText("");
      final Handler main = new Handler(Looper.getMainLooper());
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            final JSONObject account = PanelSignInService.signIn(portal, user, pass);
            main.post(new Runnable() {
              @Override
              public void run() {
                act.status.setText("Connected");
                PanelHooks.applyPanelAddons(act, account);
                act.completeLogin(portal.host, user, pass, portal.name);
              }
            });
          } catch (final Exception error) {
            main.post(new Runnable() {
              @Override
              public void run() {
                act.status.setText(LoginErrorMessages.safe(error.getMessage()));
                enableForm(act, true);
                if (act.autoLogin) {
                  act.autoLogin = false;
                  act.showLoginUi();
                }
              }
            });
          }
        }
      }).start();
    }
  }

  /** Shows the password in plain text while the box is checked, masked otherwise. */
  public static final class PasswordToggle implements View.OnClickListener {
    private final PanelLoginActivity act;

    public PasswordToggle(PanelLoginActivity act) {
      this.act = act;
    }

    @Override
    public void onClick(View view) {
      act.password.setTransformationMethod(
          act.showPasswordBox.isChecked() ? null : PasswordTransformationMethod.getInstance());
      act.password.setSelection(act.password.getText().length());
    }
  }

  /** The end of a sign-in's save: on success the IPTV reload starts, on failure the form returns. */
  public static final class SaveContinuation implements Continuation<Object> {
    private final PanelLoginActivity act;

    public SaveContinuation(PanelLoginActivity act) {
      this.act = act;
    }

    @Override
    public CoroutineContext getContext() {
      return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
      final Throwable failure = ResultFailure.of(result);
      if (failure == null) {
        PanelIptvRefresh.start(act, true);
        return;
      }
      Log.w("PanelLogin", "saving the IPTV config failed", failure);
      act.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          act.status.setText(LoginErrorMessages.safe(failure.getMessage()));
          LoginClick.enableForm(act, true);
        }
      });
    }
  }

  /** The end of a replayed pending save: success clears the pending entry and reloads the IPTV data. */
  public static final class PendingSaveContinuation implements Continuation<Object> {
    private final Context context;

    public PendingSaveContinuation(Context context) {
      this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
      return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
      if (ResultFailure.of(result) != null) {
        pendingSaveFailed();
        return;
      }
      clearPendingPlaylist(context);
      PanelIptvRefresh.start(context, false);
    }
  }
}
