/*
 * Receives the outcome of an SDK call as one JoypleResult.
 */
package com.galvano.platform.common.core;

public interface IJoypleResultCallback<T> {
    void onResult(JoypleResult<T> result);
}
