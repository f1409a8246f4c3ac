/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not here).
 * Holds the current activity and prints each message that the Android side sends to Unity's C#.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + " " + message);
    }
}
