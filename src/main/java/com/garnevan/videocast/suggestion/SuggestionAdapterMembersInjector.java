/*
 * Fills SearchSuggestionAdapter's package-private repository and settings fields for Dagger. It
 * holds one Provider for each, and injectMembers draws an instance from each provider and writes
 * it into the adapter. create is a static factory for the same object. The asserts check the
 * providers only when assertions are enabled, and a null adapter gets a NullPointerException.
 */
package com.garnevan.videocast.suggestion;

import com.garnevan.videocast.suggestion.data.DataRepository;
import com.garnevan.videocast.setting.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SuggestionAdapterMembersInjector implements MembersInjector<SearchSuggestionAdapter> {
  private final Provider<DataRepository> repositoryProvider;
  private final Provider<AppPreferences> settingsProvider;

  public SuggestionAdapterMembersInjector(
      Provider<DataRepository> repositoryProvider,
      Provider<AppPreferences> settingsProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<SearchSuggestionAdapter> create(
      Provider<DataRepository> repositoryProvider,
      Provider<AppPreferences> settingsProvider) {
    return new SuggestionAdapterMembersInjector(repositoryProvider, settingsProvider);
  }

  @Override
  public void injectMembers(SearchSuggestionAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = repositoryProvider.get();
    instance.settings = settingsProvider.get();
  }
}
