/*
 * Wraps a result callback so that however many results arrive, from any thread, the wrapped
 * callback runs at most once.
 */
package com.galvano.platform.common.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Hands only the first result on to the callback; later ones are dropped. */
public class OnceJoypleResultCallback<T> implements IJoypleResultCallback<T> {
    private final IJoypleResultCallback<T> callback;
    private final AtomicBoolean called = new AtomicBoolean();

    public OnceJoypleResultCallback(IJoypleResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(JoypleResult<T> result) {
        // compareAndSet flips the flag atomically, so of two racing results exactly one gets
        // through.
        if (called.compareAndSet(false, true)) {
            callback.onResult(result);
        }
    }
}
