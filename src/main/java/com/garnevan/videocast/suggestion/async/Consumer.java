package com.garnevan.videocast.suggestion.async;

/**
 * Takes each value an Observable emits.
 */
public interface Consumer<T> {

    void accept(T value);
}
