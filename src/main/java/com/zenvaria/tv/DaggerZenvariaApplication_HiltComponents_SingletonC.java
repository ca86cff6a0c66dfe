/*
 * Hands out the app's repositories, each created on first request and shared afterwards.
 * SingletonCImpl keeps the Context it was built with for the repositories that need one, and holds
 * one Single-backed provider per repository. MediaRepository's provider takes the IPTV and
 * home-server repositories from their providers, so it shares those instances, and builds its
 * other three dependencies itself.
 */
package com.zenvaria.tv;

import android.content.Context;

import com.zenvaria.tv.data.repository.HomeServerRepository;
import com.zenvaria.tv.data.repository.IptvRepository;
import com.zenvaria.tv.data.repository.ProfileManager;
import com.zenvaria.tv.data.repository.StreamRepository;
import com.zenvaria.tv.music.MusicRepository;

/**
 * The app component that Hilt would generate, written by hand: each provider field hands out one
 * instance, made on first use.
 */
public final class DaggerZenvariaApplication_HiltComponents_SingletonC {
  private DaggerZenvariaApplication_HiltComponents_SingletonC() {
  }

  /** Hands out an instance. */
  public interface Provider<T> {
    T get();
  }

  /** Makes its instance on the first get() and returns that one ever after. */
  private abstract static class Single<T> implements Provider<T> {
    private T instance;

    protected abstract T create();

    @Override
    public final synchronized T get() {
      // get() holds the instance lock, so concurrent first calls create only one instance; a
      // create() that returned null would run again on the next call.
      if (instance == null) {
        instance = create();
      }
      return instance;
    }
  }

  public static final class SingletonCImpl {
    /**
     * Read inside create() of the IPTV and profile providers rather than when the fields are set
     * up, so it is already assigned by the time any get() runs.
     */
    private final Context context;

    public final Provider<IptvRepository> iptvRepositoryProvider = new Single<IptvRepository>() {
      @Override protected IptvRepository create() {
        return new IptvRepository(context);
      }
    };
    public final Provider<ProfileManager> profileManagerProvider = new Single<ProfileManager>() {
      @Override protected ProfileManager create() {
        return new ProfileManager(context);
      }
    };
    public final Provider<StreamRepository> streamRepositoryProvider = new Single<StreamRepository>() {
      @Override protected StreamRepository create() {
        return new StreamRepository();
      }
    };
    public final Provider<HomeServerRepository> homeServerRepositoryProvider = new Single<HomeServerRepository>() {
      @Override protected HomeServerRepository create() {
        return new HomeServerRepository();
      }
    };
    public final Provider<MusicRepository> musicRepositoryProvider = new Single<MusicRepository>() {
      @Override protected MusicRepository create() {
        return new MusicRepository();
      }
    };
    public final Provider<com.zenvaria.tv.data.repository.MediaRepository> mediaRepositoryProvider =
        new Single<com.zenvaria.tv.data.repository.MediaRepository>() {
      @Override protected com.zenvaria.tv.data.repository.MediaRepository create() {
        // Runs once, like every create() under Single; the calls to the other providers here may
        // be what creates those repositories first.
        return new com.zenvaria.tv.data.repository.MediaRepository(
            new com.zenvaria.tv.data.repository.TraktRepository(),
            new com.zenvaria.tv.data.repository.SimklSyncService(),
            iptvRepositoryProvider.get(),
            homeServerRepositoryProvider.get(),
            new com.zenvaria.tv.data.repository.WeTrakrLists());
      }
    };

    SingletonCImpl(Context context) {
      this.context = context;
    }
  }
}
