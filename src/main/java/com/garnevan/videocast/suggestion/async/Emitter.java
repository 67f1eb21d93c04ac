package com.garnevan.videocast.suggestion.async;

/**
 * Receives what an ObservableOnSubscribe produces.
 */
public interface Emitter<T> {

    void onNext(T value);

    void onComplete();
}
