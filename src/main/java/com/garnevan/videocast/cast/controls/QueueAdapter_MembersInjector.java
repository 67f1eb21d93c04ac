/*
 * Sets QueueAdapter's castQueue field from a CastManager provider, with a fresh get() on each
 * injectMembers call.
 */
package com.garnevan.videocast.cast.controls;

import com.garnevan.videocast.cast.CastManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class QueueAdapter_MembersInjector implements MembersInjector<QueueAdapter> {
    private final Provider<CastManager> castQueueProvider;

    public QueueAdapter_MembersInjector(Provider<CastManager> castQueueProvider) {
        assert castQueueProvider != null;
        this.castQueueProvider = castQueueProvider;
    }

    public static MembersInjector<QueueAdapter> create(Provider<CastManager> castQueueProvider) {
        return new QueueAdapter_MembersInjector(castQueueProvider);
    }

    @Override
    public void injectMembers(QueueAdapter instance) {
        // A null adapter is rejected before any field is written.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.castQueue = castQueueProvider.get();
    }
}
