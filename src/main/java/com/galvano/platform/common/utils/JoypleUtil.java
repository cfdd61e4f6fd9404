package com.galvano.platform.common.utils;

import android.os.Handler;
import android.os.Looper;

public class JoypleUtil {

    public static String GetClassTagName(Class<?> cls) {
        return "[" + cls.getSimpleName() + "] ";
    }

    /** Runs the task on the main thread: at once when already there, else posted to it. */
    public static void runUIThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
