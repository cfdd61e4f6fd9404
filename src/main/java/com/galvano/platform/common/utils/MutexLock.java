package com.galvano.platform.common.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Lets one thread wait for a value that another thread hands over; an unlock before the lock counts. */
public class MutexLock<T> {

    private static final long TIMEOUT_SECONDS = 60;

    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile T mContent;
    private volatile boolean mTimeout;

    public static <T> MutexLock<T> CreateLock() {
        return new MutexLock<>();
    }

    public void lock() {
        try {
            mTimeout = !mLatch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mTimeout = true;
        }
    }

    public void unlock() {
        mLatch.countDown();
    }

    /** Hands the waiting thread its content and lets it go on. */
    public void unlockWithContent(T content) {
        setContent(content);
        unlock();
    }

    public void setContent(T content) {
        mContent = content;
    }

    public T getContent() {
        return mContent;
    }

    /** Whether the last lock() gave up waiting. */
    public boolean isTimeout() {
        return mTimeout;
    }
}
