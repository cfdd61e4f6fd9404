/*
 * A process-wide on/off flag for whether an SDK screen is up; volatile, so a write on one thread
 * is seen by reads on any other.
 */
package com.galvano.platform.common;

/** Knows whether one of the SDK's own screens is running, so that no second one is started over it. */
public class JoypleLoadingManager {

    private static final JoypleLoadingManager INSTANCE = new JoypleLoadingManager();

    private volatile boolean mRunJoypleUI;

    public static JoypleLoadingManager GetInstance() {
        return INSTANCE;
    }

    public void setRunJoypleUI(boolean running) {
        mRunJoypleUI = running;
    }

    public boolean isRunJoypleUI() {
        return mRunJoypleUI;
    }

    public void clear() {
        mRunJoypleUI = false;
    }
}
