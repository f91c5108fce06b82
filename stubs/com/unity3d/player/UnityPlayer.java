// Stand-in for the Unity engine's UnityPlayer, which is not served: no engine runs here, so each
// message meant for a game object is logged under the tag Unity for a run or a test to read.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.v("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
