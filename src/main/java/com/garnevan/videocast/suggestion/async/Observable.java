/*
 * A minimal reactive wrapper. Each instance is immutable, and subscribeOn and observeOn return
 * copies that share the same source. Each subscribe or run builds a fresh emitter that captures
 * the consumer and the observe scheduler, then calls the source once, either directly or as a task
 * on the subscribe scheduler. Nothing is cached between subscriptions, so every subscribe runs the
 * work again.
 */
package com.garnevan.videocast.suggestion.async;

import android.support.annotation.NonNull;

/**
 * Runs a piece of work once per subscribe, on the subscribeOn scheduler (or the calling thread),
 * and hands each value it emits to the consumer on the observeOn scheduler (or the emitting
 * thread).
 */
public final class Observable<T> {

    private final ObservableOnSubscribe<T> source;
    /**
     * null means the source runs on the thread that calls subscribe.
     */
    private final Scheduler subscribeScheduler;
    /**
     * null means each value reaches the consumer on the thread that emitted it.
     */
    private final Scheduler observeScheduler;

    private Observable(ObservableOnSubscribe<T> source, Scheduler subscribeScheduler,
                       Scheduler observeScheduler) {
        this.source = source;
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
    }

    public static <T> Observable<T> create(@NonNull ObservableOnSubscribe<T> source) {
        // With both schedulers null, subscribe runs the source and delivers every value
        // synchronously before it returns.
        return new Observable<>(source, null, null);
    }

    public Observable<T> subscribeOn(@NonNull Scheduler scheduler) {
        // Each call keeps the other scheduler, and a later call replaces an earlier one of the
        // same kind.
        return new Observable<>(source, scheduler, observeScheduler);
    }

    public Observable<T> observeOn(@NonNull Scheduler scheduler) {
        return new Observable<>(source, subscribeScheduler, scheduler);
    }

    public void subscribe(@NonNull Consumer<? super T> consumer) {
        start(consumer);
    }

    /**
     * Runs the work for its effects alone; what it emits is dropped.
     */
    public void run() {
        // The null consumer makes onNext return at once, but the source still runs, on the
        // subscribe scheduler when one is set.
        start(null);
    }

    private void start(final Consumer<? super T> consumer) {
        final Emitter<T> emitter = new Emitter<T>() {
            @Override
            public void onNext(final T value) {
                if (consumer == null) {
                    return;
                }
                if (observeScheduler == null) {
                    consumer.accept(value);
                }
                else {
                    // Each value becomes its own task holding that value, so later emissions
                    // cannot overwrite one still waiting on the scheduler.
                    observeScheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            consumer.accept(value);
                        }
                    });
                }
            }

            // Completion is not passed on, so the consumer cannot tell when the source has
            // finished.
            @Override
            public void onComplete() {
            }
        };

        if (subscribeScheduler == null) {
            source.subscribe(emitter);
        }
        else {
            // start returns before the source runs; the emitter is final so the task can capture
            // it.
            subscribeScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    source.subscribe(emitter);
                }
            });
        }
    }
}
