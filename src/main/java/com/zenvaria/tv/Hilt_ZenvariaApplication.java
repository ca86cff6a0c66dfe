package com.zenvaria.tv;

import android.app.Application;

/**
 * The application base that Hilt would generate, written by hand: it builds the app component once
 * and hands it out through generatedComponent().
 */
public abstract class Hilt_ZenvariaApplication extends Application {
  private DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl component;

  public final synchronized Object generatedComponent() {
    if (component == null) {
      component = new DaggerZenvariaApplication_HiltComponents_SingletonC.SingletonCImpl(this);
    }
    return component;
  }
}
