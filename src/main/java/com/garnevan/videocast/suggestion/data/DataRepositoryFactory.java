package com.garnevan.videocast.suggestion.data;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a DataRepository from a Context provider; get returns a new instance on every call.
 */
public final class DataRepositoryFactory implements Factory<DataRepository> {
    private final Provider<Context> contextProvider;

    public DataRepositoryFactory(Provider<Context> contextProvider) {
        assert contextProvider != null;
        this.contextProvider = contextProvider;
    }

    public static Factory<DataRepository> create(Provider<Context> contextProvider) {
        return new DataRepositoryFactory(contextProvider);
    }

    @Override
    public DataRepository get() {
        return new DataRepository(contextProvider.get());
    }
}
