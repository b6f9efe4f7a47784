/*
 * Runs background work on one cached thread pool per thread type. execute creates a type's pool on
 * its first use and hands each Runnable to it.
 */
package com.galvano.platform.common.core;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for work that must not run on the main thread.
 */
public class JoypleThreadManager {
    public enum EThreadType {
        COMMON
    }

    private static final JoypleThreadManager INSTANCE = new JoypleThreadManager();
    private final Map<EThreadType, ExecutorService> mExecutors = new EnumMap<>(EThreadType.class);

    public static JoypleThreadManager GetInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two first calls for the same type create only one pool. A cached pool
     * reuses idle threads and adds new ones when all are busy, so tasks run at the same time
     * rather than in submission order.
     */
    public synchronized void execute(EThreadType type, Runnable runnable) {
        ExecutorService executor = mExecutors.get(type);
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            mExecutors.put(type, executor);
        }
        executor.execute(runnable);
    }
}
