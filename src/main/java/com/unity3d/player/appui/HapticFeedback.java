package com.unity3d.player.appui;

import android.os.Build;

public class HapticFeedback {
    static int a;
    static final long[] b;
    static final long[] c;
    static final long[] d;
    static {
        if (Build.VERSION.SDK_INT >= 26) {
            a = -1;
        } else {
            a = 100;
        }

        b = new long[]{0, 6, 120, 12, 120, 12};
        c = new long[]{0, 12, 120, 16};
        d = new long[]{0, 80, 100, 40};
    }
}
