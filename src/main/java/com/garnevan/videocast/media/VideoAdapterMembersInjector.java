/*
 * Fills VideoAdapter's castManager and appSettings fields from two providers. VideoAdapter's
 * constructor triggers this through the app component's inject call, before it reads castManager.
 * create is a static factory for the same constructor.
 */
package com.garnevan.videocast.media;

import com.garnevan.videocast.cast.CastManager;
import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoAdapterMembersInjector implements MembersInjector<VideoAdapter> {

  private final Provider<CastManager> castManagerProvider;
  private final Provider<AppPreferences> appSettingsProvider;

  public VideoAdapterMembersInjector(
      Provider<CastManager> castManagerProvider,
      Provider<AppPreferences> appSettingsProvider) {
    // These checks run only when the runtime has assertions enabled; with them off, the
    // constructor stores whatever it is given.
    assert castManagerProvider != null;
    this.castManagerProvider = castManagerProvider;
    assert appSettingsProvider != null;
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<VideoAdapter> create(
      Provider<CastManager> castManagerProvider,
      Provider<AppPreferences> appSettingsProvider) {
    return new VideoAdapterMembersInjector(castManagerProvider, appSettingsProvider);
  }

  @Override
  public void injectMembers(VideoAdapter instance) {
    // Fails early with a clear message instead of a bare failure on the first field write below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both fields are filled before the adapter constructor goes on to read castManager.
    instance.castManager = castManagerProvider.get();
    instance.appSettings = appSettingsProvider.get();
  }
}
