package com.garnevan.videocast.suggestion.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The schedulers: io runs its tasks one at a time in order (SearchSuggestionAdapter's merges on it
 * share the adapter's lists), computation has one thread per processor,
 * newThread starts a thread per task and mainThread posts to the main looper. The pool threads
 * are daemons, so they never keep the process alive.
 */
public final class Schedulers {

    private static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final Scheduler IO = new Scheduler(Executors.newSingleThreadExecutor(DAEMON_THREADS));

    private static final Scheduler COMPUTATION = new Scheduler(
            Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), DAEMON_THREADS));

    private static final Scheduler NEW_THREAD = new Scheduler(new Executor() {
        @Override
        public void execute(Runnable task) {
            DAEMON_THREADS.newThread(task).start();
        }
    });

    private static final Scheduler MAIN_THREAD = new Scheduler(new Executor() {
        @Override
        public void execute(Runnable task) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    });

    private Schedulers() {
    }

    public static Scheduler io() {
        return IO;
    }

    public static Scheduler computation() {
        return COMPUTATION;
    }

    public static Scheduler newThread() {
        return NEW_THREAD;
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
