/*
 * Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer), which ships with
 * Unity and is on no package registry. It holds only what the plug-in uses: the game's current
 * activity, and UnitySendMessage, which prints each message and keeps it for the host to read.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // No GameObject receives the message here, unlike Unity, which calls that method on that
        // GameObject.
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        sentMessages.add(new String[] {gameObject, method, message});
    }
}
