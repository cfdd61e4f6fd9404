/*
 * Runs tasks on one background thread per EThreadType, made the first time that type is used, so
 * tasks of one type run one after another in the order they were given. Different types run side
 * by side. All callers share the single instance from GetInstance.
 */
package com.galvano.platform.common.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread per kind of work, so the tasks of one kind run in order. */
public class JoypleThreadManager {

    public enum EThreadType {
        DEFAULT,
        BILLING,
        COMMON
    }

    private static final JoypleThreadManager INSTANCE = new JoypleThreadManager();

    /**
     * EnumMap holds at most one executor per type; executors are only added, never removed or shut
     * down.
     */
    private final Map<EThreadType, ExecutorService> mExecutors = new EnumMap<>(EThreadType.class);

    public static JoypleThreadManager GetInstance() {
        return INSTANCE;
    }

    /**
     * synchronized so two first calls for the same type cannot each create an executor.
     */
    public synchronized void execute(EThreadType type, Runnable task) {
        ExecutorService executor = mExecutors.get(type);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "joyple-" + type.name().toLowerCase());
                // Daemon threads do not keep the process alive, so queued tasks may never run once
                // it ends.
                thread.setDaemon(true);
                return thread;
            });
            mExecutors.put(type, executor);
        }
        executor.execute(task);
    }
}
