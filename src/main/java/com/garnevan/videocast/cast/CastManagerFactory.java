/*
 * A singleton Dagger factory that builds a new CastManager on every get call and caches nothing
 * itself.
 */
package com.garnevan.videocast.cast;

import dagger.internal.Factory;

public enum CastManagerFactory implements Factory<CastManager> {
    INSTANCE;

    public static Factory<CastManager> getInstance() {
        return INSTANCE;
    }
    @Override
    public CastManager get() {
        return createCastManager();
    }

    public CastManager createCastManager() {
        return new CastManager();
    }
}
