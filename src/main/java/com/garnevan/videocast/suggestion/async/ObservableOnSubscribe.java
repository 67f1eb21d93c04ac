package com.garnevan.videocast.suggestion.async;

import android.support.annotation.NonNull;

/**
 * The work of an Observable: it hands its results to the emitter.
 */
public interface ObservableOnSubscribe<T> {

    void subscribe(@NonNull Emitter<T> emitter);
}
