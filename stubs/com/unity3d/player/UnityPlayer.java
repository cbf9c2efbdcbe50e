// Stand-in for the Unity engine's UnityPlayer, which the game supplies at run time.
// It logs each message the plug-in sends to the game under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
