/*
 * Hands one value from one thread to another that waits for it, using a CountDownLatch with a
 * count of one. The waiter calls lock() and the other side calls unlockWithContent. Once counted
 * down, the latch stays open, so every later lock() returns at once and the lock works only once.
 */
package com.galvano.platform.common.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Lets one thread wait for a value that another thread hands over; an unlock before the lock counts. */
public class MutexLock<T> {

    private final CountDownLatch mLatch = new CountDownLatch(1);
    /**
     * volatile, so the waiting thread sees content set by another thread.
     */
    private volatile T mContent;
    private volatile boolean mTimeout;

    public static <T> MutexLock<T> CreateLock() {
        return new MutexLock<>();
    }

    /** Waits until the value is handed over, however long the screen or call behind it takes. */
    public void lock() {
        lock(Long.MAX_VALUE);
    }

    /** Waits at most this long; isTimeout() tells whether it gave up. */
    public void lock(long timeoutSeconds) {
        try {
            // await returns false when the time runs out before unlock. For example, lock(0)
            // returns at once and counts as a timeout unless the lock was already unlocked.
            mTimeout = !mLatch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait as a timeout, and the thread's interrupted flag is set
            // again.
            Thread.currentThread().interrupt();
            mTimeout = true;
        }
    }

    public void unlock() {
        mLatch.countDown();
    }

    /** Hands the waiting thread its content and lets it go on. */
    public void unlockWithContent(T content) {
        // The content is set before the latch opens, so the woken thread reads the new value.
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
