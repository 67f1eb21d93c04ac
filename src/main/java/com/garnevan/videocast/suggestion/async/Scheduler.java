package com.garnevan.videocast.suggestion.async;

import java.util.concurrent.Executor;

/**
 * Runs tasks on the threads of its executor; Schedulers holds the instances.
 */
public final class Scheduler {

    private final Executor executor;

    Scheduler(Executor executor) {
        this.executor = executor;
    }

    void schedule(Runnable task) {
        executor.execute(task);
    }
}
