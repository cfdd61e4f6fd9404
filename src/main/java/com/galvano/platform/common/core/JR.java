/*
 * Turns resource names into ids at run time through Resources.getIdentifier, in the embedding
 * app's package, so each helper only fixes the resource type.
 */
package com.galvano.platform.common.core;

import android.content.Context;

import com.galvano.platform.common.JoypleGameInfoManager;

/** Finds the SDK's resources by name, in the app that embeds it. */
public class JR {

    private static int find(String name, String type) {
        // Needs setGameInfo to have run, since the context is null before it.
        Context context = JoypleGameInfoManager.GetInstance().getMainContext();
        // getIdentifier answers 0 when the app has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(String name) {
        return find(name, "layout");
    }

    public static int id(String name) {
        return find(name, "id");
    }

    public static int drawable(String name) {
        return find(name, "drawable");
    }

    public static int raw(String name) {
        return find(name, "raw");
    }

    public static int anim(String name) {
        return find(name, "anim");
    }

    /** The SDK's string resource of that name, in the device's language. */
    public static String getString(String name) {
        return JoypleGameInfoManager.GetInstance().getMainContext().getString(find(name, "string"));
    }
}
